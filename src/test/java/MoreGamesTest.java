/*
 * Starts the MIDlet with a JAD carrying a wap link and checks that the help list then offers item
 * 23. Choosing that item issues a platform request for the link, caught through MicroEmulator's
 * message listener, and the MIDlet ends.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class MoreGamesTest {

    @Test
    public void moreGamesOpensTheJadsWapLink() throws Exception {
        StringBuffer requests = new StringBuffer();
        Message.addListener((level, title, text, error) -> requests.append(text));
        Phone.start(new File(MoreGamesTest.class.getResource("/wap.jad").toURI()).getPath());
        Phone.waitForMenu(9);
        MIDlet game = SaveManager.getMIDlet();
        Phone.press(Phone.DOWN, Phone.DOWN);
        Phone.open(22);
        assertArrayEquals(new int[]{4, 3, 23, 7}, Phone.itemIds());
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the platform request", () -> requests.toString().indexOf("http://localhost/games") != -1);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
