/*
 * Decodes images from a bundle resource laid out as a name count, the names, a shared byte block,
 * a short, a short and an int for each image, then each image's length-prefixed data. Each image
 * is rebuilt as PNG bytes around those parts and decoded with Image.createImage. loadBundle
 * decodes a whole bundle into the static cache keyed by name. create wraps a cached image as a
 * Sprite with its size. draw looks the image up by name on every call, so after clearCache or a
 * new bundle an old sprite draws nothing if its name is gone. loadFromBundle decodes a single
 * image without touching the cache, and loadFromResource reads loose image files.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	/**
	 * width and height are copied from the image when the sprite is created.
	 */
	public int width;
	public int height;
	public String name;
	/**
	 * The cache is null after clearCache until the next loadBundle; create and draw then return at
	 * once.
	 */
	private static Hashtable cache = new Hashtable();

	private Sprite(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}

	public final void draw(Graphics graphics, int x, int y) {
		if (cache == null) {
			return;
		}

		Image image;
		if ((image = (Image) cache.get(name)) != null && graphics != null) {
			// With this anchor, x and y are the image's top-left
			// corner.
			graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Replaces the whole cache. The old images are dropped even if the new bundle fails to open or
	 * read.
	 */
	public static void loadBundle(String key) {
		clearCache();
		cache = new Hashtable();

		DataInputStream stream = new DataInputStream(GameContext.openResource(key));

		try {
			short count;
			// The count and every length in the bundle are read as signed 16-bit shorts.
			String[] names = new String[count = stream.readShort()];
			for (int i = 0; i < count; ++i) {
				names[i] = stream.readUTF();
			}

			// This shared block is written into every rebuilt image, so each image stores only its
			// own data.
			byte[] shared = new byte[stream.readShort()];
			stream.readFully(shared);

			short[] xs = new short[count];
			short[] ys = new short[count];
			int[] extras = new int[count];
			for (int i = 0; i < count; ++i) {
				xs[i] = stream.readShort();
				ys[i] = stream.readShort();
				extras[i] = stream.readInt();
			}

			for (int i = 0; i < count; ++i) {
				byte[] pixels = new byte[stream.readShort()];
				stream.readFully(pixels);

				// Rebuild a PNG file: signature, IHDR chunk, shared chunks, this image's data, IEND.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out;
				(out = new DataOutputStream(buffer)).writeInt(-1991225785);
				out.writeInt(218765834);
				out.writeInt(13);
				out.writeInt(1229472850);
				// The three per-image values fill the header around fixed words, so each image
				// keeps its own header while sharing the rest.
				out.writeInt(xs[i]);
				out.writeInt(ys[i]);
				out.writeInt(134414336);
				out.writeByte(0);
				out.writeInt(extras[i]);
				out.write(shared);
				out.write(pixels);
				out.writeInt(0);
				out.writeInt(1229278788);
				out.writeInt(-1371381630);

				out.close();
				byte[] imageBytes = buffer.toByteArray();
				buffer.close();

				// createImage throws on bytes it cannot decode; the catch below then stops the
				// loop.
				Image image = Image.createImage(imageBytes, 0, imageBytes.length);
				cache.put(names[i], image);
				System.gc();
			}
		} catch (Exception e) {
			// A failed read keeps the images decoded before it.
		} finally {
			try {
				stream.close();
			} catch (Exception closeError) {
			}
		}

		GameContext.sleep(10L);
	}

	/**
	 * Tries the key as given, then with its last four characters, an extension like ".png", cut
	 * off. For example "hero.png" falls back to "hero". Returns the key that matched, or null.
	 */
	private static String resolveKey(String key) {
		Image image;
		if ((image = (Image) cache.get(key)) == null && key.length() > 4) {
			image = (Image) cache.get(key = key.substring(0, key.length() - 4));
		}

		if (image != null) {
			return key;
		}

		return null;
	}

	/**
	 * Returns null when the cache is cleared or neither form of the key matches. The returned size
	 * is a snapshot of the cached image.
	 */
	public static Sprite create(String key) {
		if (cache == null) {
			return null;
		}

		Sprite sprite = null;
		String resolved;
		if ((resolved = resolveKey(key)) != null) {
			sprite = new Sprite(resolved, ((Image) cache.get(resolved)).getWidth(),
					((Image) cache.get(resolved)).getHeight());
		}

		return sprite;
	}

	/**
	 * Reads the stream only as far as the wanted image. If the name appears more than once, the
	 * last match wins, because the loop keeps overwriting index.
	 */
	public static Image loadFromBundle(String key, String name) {
		DataInputStream stream = null;
		try {
			int index = -1;
			short count;
			String[] names = new String[count = (stream = new DataInputStream(GameContext.openResource(key))).readShort()];

			int i;
			for (i = 0; i < count; ++i) {
				names[i] = stream.readUTF();
				if (names[i].equals(name)) {
					index = i;
				}
			}

			if (index == -1) {
				stream.close();
				return null;
			} else {
				byte[] shared = new byte[stream.readShort()];
				stream.readFully(shared);
				short[] xs = new short[count];
				short[] ys = new short[count];
				int[] extras = new int[count];

				for (i = 0; i < count; ++i) {
					xs[i] = stream.readShort();
					ys[i] = stream.readShort();
					extras[i] = stream.readInt();
				}

				// Skip the data of the images stored before the wanted one.
				for (i = 0; i < index; ++i) {
					short skipLength;
					if ((skipLength = stream.readShort()) > 1024) {
						byte[] skipBuffer = new byte[1024];
						for (; skipLength > 1024; skipLength -= 1024) {
							stream.readFully(skipBuffer);
						}
					}

					if (skipLength > 0) {
						stream.readFully(new byte[skipLength]);
					}
				}

				byte[] pixels = new byte[stream.readShort()];
				stream.readFully(pixels);
				stream.close();

				// Rebuild a PNG file: signature, IHDR chunk, shared chunks, this image's data, IEND.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out;
				(out = new DataOutputStream(buffer)).writeInt(-1991225785);
				out.writeInt(218765834);
				out.writeInt(13);
				out.writeInt(1229472850);
				out.writeInt(xs[index]);
				out.writeInt(ys[index]);
				out.writeInt(134414336);
				out.writeByte(0);
				out.writeInt(extras[index]);
				out.write(shared);
				out.write(pixels);
				out.writeInt(0);
				out.writeInt(1229278788);
				out.writeInt(-1371381630);
				out.close();

				byte[] imageBytes = buffer.toByteArray();
				buffer.close();

				return Image.createImage(imageBytes, 0, imageBytes.length);
			}
		} catch (Exception e) {
			// stream is still null if opening the resource failed; the close error that follows is
			// swallowed, and null is returned.
			e.printStackTrace();
			try {
				stream.close();
			} catch (Exception closeError) {
			}

			return null;
		}
	}

	/**
	 * Tries "/name.png", then "/name.jpg", and returns null if neither decodes.
	 */
	public static Image loadFromResource(String name) {
		Image image = null;
		String[] extensions = new String[] { ".png", ".jpg" };

		for (int i = 0; i < extensions.length && image == null; ++i) {
			try {
				image = Image.createImage(new StringBuffer().append("/").append(name).append(extensions[i]).toString());
			} catch (Exception e) {
			}
		}

		return image;
	}

	/**
	 * Sets the cache to null rather than leaving it empty, so draw and create do nothing until
	 * loadBundle builds a new one.
	 */
	public static void clearCache() {
		if (cache != null) {
			cache.clear();
		}

		cache = null;
		System.gc();
	}
}
