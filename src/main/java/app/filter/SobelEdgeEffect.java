/*
 * Overlays a Sobel edge map on one image. The fragment shader convolves a 3x3 neighbourhood with
 * horizontal and vertical kernels, takes the gradient magnitude per channel, and adds 70% of it to
 * 85% of the original pixel. applyFrame binds slot 0 and draws a full-screen quad, and setParam
 * ignores every key.
 */
package app.filter;

import fx.BaseEffect;
import fx.FxFrame;
import fx.RectMesh;
import fx.ShaderProgram;

public class SobelEdgeEffect extends BaseEffect {
    ShaderProgram shader = null;
    RectMesh quad = null;
    FxFrame texture = null;
    FxFrame extraTexture = null;
    
    /**
     * SOBEL_H is indexed (i + 1) * 3 + j + 1 and changes sign with i, the x offset, so it measures
     * change along x; SOBEL_V changes with j and measures change along y. The magnitude is divided
     * by 1.8 and computed for all four channels, alpha included. The samples sit 0.001 texture
     * units apart, whatever the image resolution.
     */
    public SobelEdgeEffect() {
        currentIndex = 0;
        quad = new RectMesh(2.0f,2.0f);
        // In the kernel loop x is offset by i and y by j, so the nine samples form a 3x3 grid;
        // samples that would leave the 0 to 1 range fall back to the centre coordinate on that
        // axis.
        shader = new ShaderProgram("", 
                "vec4 edgeDete(sampler2D s, vec2 uv, float offset_x, float offset_y){\n" +
                "\tfloat SOBEL_V[9];\n" +
                "\tSOBEL_V[0] = -1.0;\n" +
                "\tSOBEL_V[1] = 0.0;\n" +
                "\tSOBEL_V[2] = 1.0;\n" +
                "\tSOBEL_V[3] = -2.0;\n" +
                "\tSOBEL_V[4] = 0.0;\n" +
                "\tSOBEL_V[5] = 2.0;\n" +
                "\tSOBEL_V[6] = -1.0;\n" +
                "\tSOBEL_V[7] = 0.0;\n" +
                "\tSOBEL_V[8] = 1.0;\n" +
                "\n" +
                "\tfloat SOBEL_H[9];\n" +
                "\tSOBEL_H[0] = -1.0;\n" +
                "\tSOBEL_H[1] = -2.0;\n" +
                "\tSOBEL_H[2] = -1.0;\n" +
                "\tSOBEL_H[3] = 0.0;\n" +
                "\tSOBEL_H[4] = 0.0;\n" +
                "\tSOBEL_H[5] = 0.0;\n" +
                "\tSOBEL_H[6] = 1.0;\n" +
                "\tSOBEL_H[7] = 2.0;\n" +
                "\tSOBEL_H[8] = 1.0;\n" +
                "\t\n" +
                "\tvec4 theColor;\n" +
                "\tfloat littleOffset_width = offset_x;\n" +
                "\tfloat littleOffset_height = offset_y;\n" +
                "\t\n" +
                "\tvec4 colorh = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                "\tvec4 colorv = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                "\t\n" +
                "\tfor(int i = -1; i <= 1; i++){\n" +
                "\t\tfor(int j = -1; j <= 1; j++){\n" +
                "\t\t\tfloat tex_x;\n" +
                "\t\t\tfloat tex_y;\n" +
                "\t\t\tif(uv.x + littleOffset_width * float(i) < 0.0 || \n" +
                "\t\t\t\tuv.x + littleOffset_width * float(i) > 1.0){\n" +
                "\t\t\t\ttex_x = uv.x;\n" +
                "\t\t\t}else{\n" +
                "\t\t\t\ttex_x = uv.x + littleOffset_width * float(i);\n" +
                "\t\t\t}\n" +
                "\t\t\tif(uv.y + littleOffset_height * float(j) < 0.0 || \n" +
                "\t\t\t\tuv.y + littleOffset_height * float(j) > 1.0){\n" +
                "\t\t\t\ttex_y = uv.y;\n" +
                "\t\t\t}else{\n" +
                "\t\t\t\ttex_y = uv.y + littleOffset_height * float(j);\n" +
                "\t\t\t}\n" +
                "\t\t\t\n" +
                "\t\t\ttheColor = texture2D(s, vec2(tex_x, tex_y));\n" +
                "\t\t\t\n" +
                "\t\t\tfloat h = SOBEL_H[(i + 1) * 3 + j + 1];\n" +
                "\t\t\tfloat v = SOBEL_V[(i + 1) * 3 + j + 1];\n" +
                "\t\t\t\n" +
                "\t\t\tcolorh += h * theColor;\n" +
                "\t\t\tcolorv += v * theColor;\n" +
                "\t\t}\n" +
                "\t}\n" +
                "\tvec4 resultColor = sqrt(colorh * colorh + colorv * colorv) / 1.8;\n" +
                "\tclamp(resultColor, 0.0, 1.0);\n" +
                "\treturn resultColor;\n" +
                "}\n" +
                "\n" +
                "void main(){\n" +
                "\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "\t\n" +
                "\tvec4 edgeColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                "\t\n" +
                "\tedgeColor = edgeDete(hl_images[0], uv, 0.001, 0.001);\n" +
                "\t\n" +
                "\tvec4 originColor = texture2D(hl_images[0], uv);\n" +
                "\t\n" +
                "\tgl_FragColor = edgeColor * 0.7 + originColor * 0.85;\n" +
                "}\n"
                );
        texture = new FxFrame();
        extraTexture = new FxFrame();
    }

    @Override
    protected void applyFrame(float t) {
        shader.use();
        {
            shader.setDuration(this.progress);
            shader.setTime(t);
            // Worked for a sharp step from 0 to 1 just right of the pixel: the right column weighs
            // 1 + 2 + 1 = 4, the left and centre columns add nothing, and the vertical sum cancels
            // to 0, so the edge term is 4 / 1.8 = 2.22 and adds 2.22 * 0.7 = 1.56. In a flat area
            // the edge term is 0 and the output is the source times 0.85, alpha included.
            shader.bindImage(0, slots[0]);
            quad.draw();
        }
        shader.unuse();
    }
    
    @Override
    public void setParam(String key, String value) {
        // no parameters for this effect
    }
}
