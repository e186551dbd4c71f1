/*
 * Starts from commands.jad and checks that a canvas narrower than the frame is clipped at the left
 * edge without centring, then that the soft-key commands act as the soft keys.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** _CL: soft keys as commands, with a custom width alone. The last test exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommandsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("src/test/resources/commands.jad");
	}

	@Test
	public void clippedNotCentredWhenOneSizeDiffers() throws Exception {
		Graphics g = Phone.paintFrame(Image.createImage(176, 220));
		assertEquals(0, g.getTranslateX());
		assertEquals(128, g.getClipWidth());
		assertEquals(220, g.getClipHeight());
	}

	@Test
	public void softKeyCommands() throws Exception {
		Phone.choose("leftCommand", false);
		// The right command exits the game, so it is chosen last, in the last test by name order.
		Phone.choose("rightCommand", true);
	}
}
