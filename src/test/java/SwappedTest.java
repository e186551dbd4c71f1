import org.junit.Test;

/** _CL with _CLLG: the two commands swapped. */
public class SwappedTest {
	@Test
	public void swappedSoftKeyCommands() throws Exception {
		Phone.start("src/test/resources/swapped.jad");
		// With _CLLG the right command acts as the left soft key. Exit comes last.
		Phone.choose("rightCommand", false);
		Phone.choose("leftCommand", true);
	}
}
