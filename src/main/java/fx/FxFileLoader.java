/*
 * Parses a line-based text resource into a MeshAnimationFilter. The first line must carry a
 * version number of at most 100. After that, "PixelShader<<<" and "Scene<<<" blocks are handed to
 * nested readers, each of which consumes lines up to its closing ">>>" marker. Scene blocks hold
 * Node blocks, which become tracks on the filter, and each Node holds Mesh blocks with vertex and
 * UV lists. All readers share one InputStream and advance it in order. Buffers are allocated only
 * after the whole stream has been read.
 */
package fx;

import android.content.Context;
import android.content.res.Resources;

import app.filter.MeshAnimationFilter;
import app.log.AppLog;

import java.io.IOException;
import java.io.InputStream;

public class FxFileLoader {
    public static String TAG = "FxLoader";
    
    /**
     * Takes the third whitespace-separated token, so "Fx version 100" gives 100. Fewer than three
     * tokens gives -1, and a non-numeric third token throws NumberFormatException.
     */
    int parseVersion(String text) {
        String[] strSplit = text.split("\\s+");
        if (strSplit.length < 3) return -1;
        return Integer.parseInt(strSplit[2]);
    }

    /**
     * Reads byte by byte and casts each byte to a char, so multi-byte characters are split. A line
     * ending in '\n' is trimmed, which also drops a trailing '\r'. A last line without '\n' is
     * returned untrimmed. Null is returned only when the stream is already at its end.
     */
    String readLine(InputStream is) throws IOException {
        int i = is.read();
        String text = "";
        if(i < 0)return null;
        while (i >= 0) {
            char c = (char)i;
            if(c == '\n') {
                return text.trim();
            }else {
                text += c;
            }

            i = is.read();
        }
        return text;
    }

    public MeshAnimationFilter loadFx(Context context, int resId) {
        MeshAnimationFilter myFx = new MeshAnimationFilter();

        try {
            InputStream is = context.getResources().openRawResource(resId);

            String text = readLine(is);//读取第一行数据
            int version = parseVersion(text);
            // Versions from 0 to 100 are accepted, and -1 from a malformed header is rejected
            // here.
            if (version < 0 || version > 100) {
                AppLog.info(TAG, "Fx file version is not match(100).");
                return null;
            }

            // The header line itself is tested against the section markers first. Lines outside
            // any known section are skipped.
            while (text != null) {
                if (text.equalsIgnoreCase("PixelShader<<<")) readPixelShader(is, myFx);
                if (text.equalsIgnoreCase("Scene<<<")) readScene(is, myFx);

                text = readLine(is);
            }

            is.close();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after parsing, so every track and the shader key are already set when buffers are
        // sized.
        myFx.allocateBuffers();

        return myFx;
    }

    /**
     * Consumes lines through ">>>Mesh". "Time:" sets scale and "Number_Vertex:" calls allocate.
     * Because the list blocks write by index, the vertex count should appear before them.
     */
    VertexBuffers readMesh(InputStream is) throws IOException {
        String text = readLine(is);
        VertexBuffers mesh = new VertexBuffers();
        new LayerInfo();

        while (!text.equalsIgnoreCase(">>>Mesh")) {
            String[] strSplit = text.split("\\s+");
            if (strSplit.length >= 2) {
                if (strSplit[0].equalsIgnoreCase("Time:")) {
                    mesh.scale = Float.parseFloat(strSplit[1]);
                }
                if (strSplit[0].equalsIgnoreCase("Number_Vertex:")) {
                    mesh.allocate(Integer.parseInt(strSplit[1]));
                }
            }

            if (text.equalsIgnoreCase("Vertex_List<<<")) {
                int i = 0;
                text = readLine(is);
                while (!text.equalsIgnoreCase(">>>Vertex_List")) {
                    String[] v = text.split("\\s+");
                    if (v.length == 3) {
                        // Each three-float line fills three consecutive slots, so the second
                        // vertex lands at indices 3 to 5. Lines with any other token count are
                        // ignored and do not advance the index.
                        mesh.putPosition(i++,Float.parseFloat(v[0]));
                        mesh.putPosition(i++,Float.parseFloat(v[1]));
                        mesh.putPosition(i++,Float.parseFloat(v[2]));
                    }
                    text = readLine(is);
                }
            }
            if (text.equalsIgnoreCase("UV_List<<<")) {
                int i = 0;
                text = readLine(is);
                while (!text.equalsIgnoreCase(">>>UV_List")) {
                    String[] v = text.split("\\s+");
                    if (v.length == 2) {
                        // Two floats per line, so the second UV pair goes to indices 2 and 3.
                        mesh.putTexCoord(i++,Float.parseFloat(v[0]));
                        mesh.putTexCoord(i++,Float.parseFloat(v[1]));
                    }
                    text = readLine(is);
                }
            }
            text = readLine(is);
        }
        return mesh;
    }

    /**
     * Consumes lines through ">>>Node". Each nested Mesh block is read fully by readMesh before
     * scanning resumes, and meshes are added in file order.
     */
    LayerInfo readNode(InputStream is) throws IOException {
        String text = readLine(is);
        LayerInfo layer = new LayerInfo();

        while (!text.equalsIgnoreCase(">>>Node")) {
            String[] strSplit = text.split("\\s+");
            if (strSplit.length >= 2) {
                if (strSplit[0].equalsIgnoreCase("Name:")) layer.label = strSplit[1];
                if (strSplit[0].equalsIgnoreCase("ID:")) layer.layerIndex = Integer.parseInt(strSplit[1]);
            }
            if (text.equalsIgnoreCase("Mesh<<<")) {
                VertexBuffers mesh = readMesh(is);
                if (mesh != null) layer.layers.add(mesh);
            }
            text = readLine(is);
        }
        return layer;
    }

    /**
     * Each Node block becomes one track, added in the order it appears.
     */
    void readScene(InputStream is, MeshAnimationFilter fx) throws IOException {
        String text = readLine(is);//读取第一行数据

        while (!text.equalsIgnoreCase(">>>Scene")) {
            if (text.equalsIgnoreCase("Node<<<")) {
                LayerInfo layer = readNode(is);
                if (layer != null) fx.addTrack(layer);
            }
            text = readLine(is);
        }
    }

    void readPixelShader(InputStream is, MeshAnimationFilter fx) throws IOException {
        String text = readLine(is);//读取第一行数据
        String code = "";
        while (!text.equalsIgnoreCase(">>>PixelShader")) {
            // Lines arrive already trimmed by readLine, so indentation is lost but line breaks are
            // restored.
            code += text; code += "\n";
            text = readLine(is);
        }
        fx.setKey(code);
    }
}
