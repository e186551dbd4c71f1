/*
 * Loads bundles and loose images through Sprite on a paused game. The tests check that a loaded
 * bundle replaces the cache and the later of two same-named entries wins, that a key falls back
 * without its extension, that an absent or broken bundle leaves an empty cache, that a cleared
 * cache draws nothing, and single-image loading.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** test.bin holds "big" (over 1024 bytes of data), then "hero" 8x8 green and "hero" 4x6 red. */
public class SpriteTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("game.jad");
		GameContext.paused = true;
	}

	@Test
	public void bundleReplacesTheCacheAndSpritesDrawAtTheirCorner() {
		Sprite.loadBundle("test.bin");
		// test.bin has no "player", so loading it replaced the game's sprites instead of adding to
		// them.
		assertNull(Sprite.create("player"));
		assertNull(Sprite.create("none"));
		Sprite hero = Sprite.create("hero");
		assertEquals(4, hero.width);
		assertEquals(6, hero.height);
		Image image = Image.createImage(20, 20);
		hero.draw(image.getGraphics(), 5, 7);
		assertEquals(0xFF0000, Phone.pixel(image, 5, 7));
		// The 4x6 sprite at (5, 7) covers x 5 to 8 and y 7 to 12, so (8, 12) is its last pixel and
		// (4, 7) and (5, 6) stay the image's white.
		assertEquals(0xFF0000, Phone.pixel(image, 8, 12));
		assertEquals(0xFFFFFF, Phone.pixel(image, 4, 7));
		assertEquals(0xFFFFFF, Phone.pixel(image, 5, 6));
	}

	@Test
	public void keyFallsBackWithoutItsExtension() {
		Sprite.loadBundle("test.bin");
		// No entry is called "hero.png", so the lookup retries without the extension.
		assertEquals("hero", Sprite.create("hero.png").name);
	}

	@Test
	public void missingOrBrokenBundleLeavesAnEmptyCache() {
		Sprite.loadBundle("test.bin");
		Sprite.loadBundle("none.bin");
		assertNull(Sprite.create("hero"));
		Sprite.loadBundle("test.bin");
		// music.mid exists but is not a bundle, and still the cache ends empty.
		Sprite.loadBundle("music.mid");
		assertNull(Sprite.create("hero"));
	}

	@Test
	public void clearedCacheCreatesAndDrawsNothing() {
		Sprite.loadBundle("test.bin");
		Sprite hero = Sprite.create("hero");
		Sprite.clearCache();
		assertNull(Sprite.create("hero"));
		Image image = Image.createImage(20, 20);
		hero.draw(image.getGraphics(), 0, 0);
		// A sprite created before the clear draws nothing after it.
		assertEquals(0xFFFFFF, Phone.pixel(image, 0, 0));
	}

	@Test
	public void loadFromBundleDecodesTheLastOfANameAlone() {
		Sprite.clearCache();
		Image hero = Sprite.loadFromBundle("test.bin", "hero");
		assertEquals(4, hero.getWidth());
		// (3, 5) is the last pixel of the 4x6 image and red, so the second "hero" was decoded.
		assertEquals(0xFF0000, Phone.pixel(hero, 3, 5));
		// Loading one image leaves the cache empty.
		assertNull(Sprite.create("hero"));
		assertNull(Sprite.loadFromBundle("test.bin", "none"));
		assertNull(Sprite.loadFromBundle("none.bin", "hero"));
	}

	@Test
	public void loadFromResourceTriesPngThenJpg() {
		int green = Phone.pixel(Sprite.loadFromResource("green"), 0, 0);
		// Channel thresholds rather than exact colours allow for lossy decoding.
		assertTrue((green >> 8 & 0xFF) > 128 && (green & 0xFF) < 128);
		int blue = Phone.pixel(Sprite.loadFromResource("blue"), 0, 0);
		assertTrue((blue & 0xFF) > 128 && (blue >> 16 & 0xFF) < 128);
		assertNull(Sprite.loadFromResource("none"));
	}
}
