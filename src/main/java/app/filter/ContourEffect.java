/*
 * Builds a contour image from one input by comparing each pixel with the average of its four
 * neighbours, drawn on a full-screen quad in applyFrame.
 */
package app.filter;

import fx.BaseEffect;
import fx.RectMesh;
import fx.ShaderProgram;

public class ContourEffect extends BaseEffect {
    ShaderProgram shader = null;
    RectMesh quad = new RectMesh(2.0f, 2.0f);
    
    public ContourEffect() {
        // Neighbours sit 0.01 texture units away and y is flipped on every read; the difference is
        // mapped by (x - 0.005) * 5 + 0.05 with alpha forced to 1, so a flat area, where the
        // average equals the centre, comes out as 0.025 in each channel.
        shader = new ShaderProgram("", 
                "void main(){\n" +
                "float f=float(0.01);vec2 p[4];\n" +
                "p[0]=vec2(0,f);p[1]=vec2(f,0);p[2]=vec2(0,-f);p[3]=vec2(-f,0);\n" +
                "vec4 colors=vec4(0,0,0,0);for(int i=0;i<4;i++){\n" +
                "vec2 uv=hlf_texcoord+p[i];\n" +
                "colors+=texture2D(hl_images[0],vec2(uv.x,float(1)-uv.y));\n" +
                "}\n" +
                "vec4 color=texture2D(hl_images[0],vec2(hlf_texcoord.x,float(1)-hlf_texcoord.y));\n" +
                "color=(colors*float(0.25)-color);\n" +
                "color=vec4((color.xyz-float(0.005))*float(5)+float(0.05),1);\n" +
                "gl_FragColor=color;\n"+
                "}\n" +
                "");
    }

    @Override
    protected void applyFrame(float t) {
        shader.use();
        {
            shader.bindImage(0, slots[0]);
            shader.setDuration(this.progress);
            shader.setTime(t);
            quad.draw();
        }
        shader.unuse();
    }

    @Override
    public void setParam(String key, String value) {
        // no parameters for this effect
    }
}
