/*
 * Parses a theme folder's data.xml into the arrays that Theme draws from. load reads textures,
 * layers, meshes and compositions, in that order, into new arrays and swaps them in only when all
 * of them have parsed. update then runs on the GL thread and decodes and uploads the textures
 * once. Meshes stay as CPU-side buffers here, and the static helpers read attributes and direct
 * children both for data.xml and for mesh files. The caller runs load, then update before drawing;
 * each successful load resets the flag so the next update uploads the new textures.
 */
package scene;

import android.opengl.GLES20;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import app.log.AppLog;

/**
 * Theme data that Theme draws, read from a theme folder's data.xml. Times are in seconds. File
 * names are relative to the folder of data.xml. Lists of numbers are separated by spaces.
 *
 * <pre>{@code
 * <theme duration="10" videoStart="2" videoEnd="7" frameRate="25" subtitleMode="0" timingMode="1">
 *   <texture file="frame.png" wrap="clamp"/>        textures[i] in document order; wrap clamp|repeat
 *   <layer blend="Texture" matte="0"/>              layers[i]; blend = a BlendMode name other than
 *                                                    Default; matte = matteIndex (texture index,
 *                                                    -1 white, -100/-101 input A/B, -999 none)
 *   <mesh file="quad.xml"/>                         buffers[i]; the file's root is a mesh element
 *   <mesh vertices="x y z ..." texCoords="u v ..." indices="0 1 2 ..."/>   or the same inline
 *   <composition name="16:9" aspect="1.7778" ortho="-5 5 5 -5">
 *     <sprite name="logo" kind="Mesh" parent="-1" mesh="0" layer="0" position="0 0 0"
 *             rotation="0 0 0 1" scale="1 1 1" columns="1" rows="1">
 *       <curve property="PositionX" values="0 0.5 1"/>
 *     </sprite>
 *   </composition>
 * </theme>
 * }</pre>
 *
 * Theme attributes that are left out stay 0. aspect is the width / height ratio that Theme matches
 * against the screen (Composition.timeScale, default 1). ortho is left right top bottom for
 * Composition.transform (default identity); Theme replaces it with a pixel projection in modes 1
 * and 3. A sprite needs mesh (Sprite.index) and layer (Sprite.textureId); rotation is the
 * quaternion x y z w (Sprite.color, default 0 0 0 0, no rotation); scale defaults to 1 1 1;
 * columns and rows (Sprite.opacity, Sprite.speed) split the layer's texture into the frames that a
 * SpritePosition curve steps through. A curve's property is an AnimatedProperty name and its values
 * are samples at frameRate. A mesh needs vertices and texCoords, indices are optional; its count is
 * the number of indices, or of vertices without indices.
 */
public class HudsonFx
{
	static String TAG = "HudsonFx";

	/**
	 * Null until loaded; Theme checks compositions and layers for null.
	 */
	public Composition[] compositions = null;
	public Layer[] layers = null;
	public MeshBuffers[] buffers = null;
	/**
	 * Never null, because Theme.release walks it without a check.
	 */
	public Texture[] textures = new Texture[0];

	public float duration = 0.0f;
	public float videoStart = 0.0f;
	public float videoEnd = 0.0f;
	public float frameRate = 0.0f;
	public int subtitleMode = 0;	// 0 freeze, 1 loop, 2 scale
	public int timingMode = 0;		// 1 repeat, 2 scale

	/**
	 * Start time, set by Theme before load; load leaves it as it is.
	 */
	public float time = 0.0f;

	/**
	 * Kept from load until update, because decoding waits for the GL thread.
	 */
	int mode = 0;					// passed to Texture.loadBitmap
	/**
	 * Set back to false after every successful load, so the next update uploads again.
	 */
	boolean texturesLoaded = false;

	/**
	 * Reads the theme description at path (a data.xml). On an error the previous data is kept and
	 * the error is logged.
	 */
	public void load(String path, int mode)
	{
		try
		{
			File file = new File(path);
			File folder = file.getParentFile();
			// A parse failure throws here, before any field has changed.
			Element root = readRoot(file);

			List<Element> elements = children(root, "texture");
			// Everything is built into local arrays first; if a later step throws, the catch below
			// leaves the theme as it was.
			Texture[] newTextures = new Texture[elements.size()];
			for (int i = 0; i < newTextures.length; i++)
			{
				Element element = elements.get(i);
				Texture texture = new Texture();
				// id is the texture's position in document order, which is the index a layer's
				// matte refers to.
				texture.id = i;
				texture.path = new File(folder, element.getAttribute("file")).getPath();
				// A wrap value other than "repeat", or no wrap at all, keeps Texture's own default
				// wrap mode.
				if ("repeat".equals(element.getAttribute("wrap")))
				{
					texture.wrapMode = GLES20.GL_REPEAT;
				}
				newTextures[i] = texture;
			}

			elements = children(root, "layer");
			Layer[] newLayers = new Layer[elements.size()];
			for (int i = 0; i < newLayers.length; i++)
			{
				Element element = elements.get(i);
				Layer layer = new Layer();
				// valueOf needs the exact constant name. A missing blend attribute reads as an
				// empty string, so it throws just as an unknown name does, and the whole load
				// fails.
				layer.blendMode = BlendMode.valueOf(element.getAttribute("blend"));
				layer.matteIndex = intAttr(element, "matte", layer.matteIndex);
				newLayers[i] = layer;
			}

			elements = children(root, "mesh");
			MeshBuffers[] newBuffers = new MeshBuffers[elements.size()];
			for (int i = 0; i < newBuffers.length; i++)
			{
				Element element = elements.get(i);
				// A file reference swaps the element for the root of the mesh file, so both forms
				// reach readMesh with the same attributes.
				if (element.hasAttribute("file"))
				{
					element = readRoot(new File(folder, element.getAttribute("file")));
				}
				newBuffers[i] = readMesh(element);
			}

			elements = children(root, "composition");
			Composition[] newCompositions = new Composition[elements.size()];
			for (int i = 0; i < newCompositions.length; i++)
			{
				newCompositions[i] = readComposition(elements.get(i));
			}

			// The old textures are released only at this point, after parsing has succeeded, so a
			// failed load still leaves textures that can be drawn.
			for (Texture texture : textures)
			{
				texture.release();
			}
			this.textures = newTextures;
			this.layers = newLayers;
			this.buffers = newBuffers;
			this.compositions = newCompositions;
			this.duration = floatAttr(root, "duration", 0.0f);
			this.videoStart = floatAttr(root, "videoStart", 0.0f);
			this.videoEnd = floatAttr(root, "videoEnd", 0.0f);
			this.frameRate = floatAttr(root, "frameRate", 0.0f);
			this.subtitleMode = intAttr(root, "subtitleMode", 0);
			this.timingMode = intAttr(root, "timingMode", 0);
			this.mode = mode;
			this.texturesLoaded = false;
		}
		catch (Exception e)
		{
			// Catching Exception covers parse errors, missing files, and NumberFormatException or
			// IllegalArgumentException from bad values; only the message is logged.
			AppLog.error(TAG, "cannot load " + path + ": " + e);
		}
	}

	/**
	 * Runs on the GL thread before drawing: the first call after load decodes and uploads the
	 * textures, so Layer.apply finds their GL ids.
	 */
	public void update()
	{
		if (texturesLoaded)
		{
			return;
		}
		for (Texture texture : textures)
		{
			// Only textures whose getTextureId() is negative are decoded and uploaded. If one of
			// them throws, texturesLoaded stays false, and the next call retries the ones still
			// without an id.
			if (texture.getTextureId() < 0)
			{
				texture.loadBitmap(mode);
				texture.upload();
			}
		}
		texturesLoaded = true;
	}

	Composition readComposition(Element element)
	{
		Composition composition = new Composition();
		composition.name = element.getAttribute("name");
		// aspect is stored in timeScale; when it is absent, the value a new Composition holds
		// stays.
		composition.timeScale = floatAttr(element, "aspect", composition.timeScale);
		float[] ortho = floats(element, "ortho");
		// ortho needs four numbers, left right top bottom. Fewer throws
		// ArrayIndexOutOfBoundsException, which fails the load.
		composition.transform = ortho != null
				? Matrix4.ortho(ortho[0], ortho[1], ortho[2], ortho[3])
				: new Matrix4();
		composition.previousTransform = new Matrix4();

		List<Element> elements = children(element, "sprite");
		composition.sprites = new Sprite[elements.size()];
		for (int i = 0; i < composition.sprites.length; i++)
		{
			composition.sprites[i] = readSprite(elements.get(i));
		}
		return composition;
	}

	Sprite readSprite(Element element)
	{
		Sprite sprite = new Sprite();
		sprite.name = element.getAttribute("name");
		// kind is set only when present, so otherwise the sprite keeps the SpriteType a new Sprite
		// holds.
		if (element.hasAttribute("kind"))
		{
			sprite.kind = SpriteType.valueOf(element.getAttribute("kind"));
		}
		sprite.parent = intAttr(element, "parent", sprite.parent);
		sprite.index = intAttr(element, "mesh", sprite.index);
		sprite.textureId = intAttr(element, "layer", sprite.textureId);

		float[] values = floats(element, "position");
		if (values != null)
		{
			sprite.position = new Vector3(values);
		}
		values = floats(element, "rotation");
		if (values != null)
		{
			// Only the first four numbers are read, and fewer than four throws.
			sprite.color = new Color2(values[0], values[1], values[2], values[3]);
		}
		values = floats(element, "scale");
		sprite.scale = values != null ? new Vector3(values) : new Vector3(1.0f, 1.0f, 1.0f);
		// columns and rows are stored as floats in opacity and speed; when absent, the Sprite
		// defaults stay.
		sprite.opacity = floatAttr(element, "columns", sprite.opacity);
		sprite.speed = floatAttr(element, "rows", sprite.speed);

		List<Element> elements = children(element, "curve");
		// Without curve children, sprite.curves stays as a new Sprite has it.
		if (!elements.isEmpty())
		{
			sprite.curves = new Curve[elements.size()];
			for (int i = 0; i < sprite.curves.length; i++)
			{
				Curve curve = new Curve();
				curve.property = AnimatedProperty.valueOf(elements.get(i).getAttribute("property"));
				curve.values = floats(elements.get(i), "values");
				sprite.curves[i] = curve;
			}
		}
		return sprite;
	}

	/**
	 * Fills the CPU-side buffers only; the GL ids stay 0.
	 */
	static MeshBuffers readMesh(Element element)
	{
		MeshBuffers mesh = new MeshBuffers();
		float[] vertices = floats(element, "vertices");
		mesh.vertices = floatBuffer(vertices);
		mesh.texCoords = floatBuffer(floats(element, "texCoords"));
		// vertices and texCoords are both required: if either is missing, this line or the one
		// above throws NullPointerException. count starts as the number of vertices, so 12 numbers
		// give 4, and indices="0 1 2 0 2 3" then change it to 6.
		mesh.count = vertices.length / 3;

		float[] indices = floats(element, "indices");
		if (indices != null)
		{
			// Indices are parsed as floats and cast to int. They go into a direct buffer with four
			// bytes each in native order, which GL calls can read.
			mesh.indices = ByteBuffer.allocateDirect(indices.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
			for (float index : indices)
			{
				mesh.indices.put((int) index);
			}
			// Rewound so readers start at the first index, because put left the position at the
			// end.
			mesh.indices.position(0);
			mesh.count = indices.length;
		}
		return mesh;
	}

	static FloatBuffer floatBuffer(float[] values)
	{
		// Four bytes per float, in a direct buffer with native byte order, the layout GL expects
		// from client-side buffers.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	static Element readRoot(File file) throws Exception
	{
		// A new factory and builder are made for each file; parse throws on a missing or malformed
		// file.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	// the child elements of parent with the given tag, in document order
	static List<Element> children(Element parent, String tag)
	{
		List<Element> result = new ArrayList<Element>();
		// Only direct children are walked, so the search from the root does not pick up elements
		// nested deeper, and sprites are found only inside their composition.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && tag.equals(node.getNodeName()))
			{
				result.add((Element) node);
			}
		}
		return result;
	}

	static float floatAttr(Element element, String name, float defaultValue)
	{
		// Float.parseFloat trims surrounding whitespace itself; a value that is not a number
		// throws.
		return element.hasAttribute(name) ? Float.parseFloat(element.getAttribute(name)) : defaultValue;
	}

	static int intAttr(Element element, String name, int defaultValue)
	{
		// The value is trimmed before parsing; a value that is not a number throws
		// NumberFormatException.
		return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name).trim()) : defaultValue;
	}

	// a space separated list of numbers, null when the attribute is missing
	static float[] floats(Element element, String name)
	{
		if (!element.hasAttribute(name))
		{
			return null;
		}
		// Trimming before splitting on runs of whitespace avoids an empty first part, so " 1 2 "
		// gives {1, 2}. An empty attribute still gives one empty part, and parsing it throws.
		String[] parts = element.getAttribute(name).trim().split("\\s+");
		float[] values = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			values[i] = Float.parseFloat(parts[i]);
		}
		return values;
	}
}
