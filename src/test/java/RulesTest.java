/*
 * Four checks share one game, taken to the main menu once before them: the state stack, the key
 * flags, option wrap-around and the CRC written into recoloured pictures.
 */
import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menus and matches rest on, checked in the running game. */
public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.toMainMenu();
    }

    @Test
    public void backReturnsThroughTheStateStackInOrder() throws Exception {
        // setNextState with a state goes forward and with -1 goes back: from 5, entering 14 then
        // 16, a first -1 gives 14 and a second gives 5.
        GameCanvas.setNextState(14);
        GameDriver.until(14, 5);
        GameCanvas.setNextState(16);
        GameDriver.until(16, 5);
        GameCanvas.setNextState(-1);
        GameDriver.until(14, 5);
        GameCanvas.setNextState(-1);
        GameDriver.until(5, 5);
    }

    @Test
    public void keyFlagsKeepHeldKeysTheDirectionLatchAndDoubleTaps() throws Exception {
        GameDriver.canvas.keyPressed(GameDriver.RIGHT);
        GameDriver.frame();
        // flags[0] holds the keys down this frame, with 8 as RIGHT's bit.
        assertEquals(8, GameCanvas.flags[0] & 8);
        GameDriver.canvas.keyReleased(GameDriver.RIGHT);
        GameDriver.frame();
        assertEquals(0, GameCanvas.flags[0] & 8);
        // the direction latch outlives the key for 14 frames
        assertEquals(8, GameCanvas.flags[2] & 8);
        GameDriver.canvas.keyPressed(GameDriver.RIGHT);
        GameDriver.frame();
        // A second press while the latch is still set shows up in flags[12] as a double tap.
        assertEquals(8, GameCanvas.flags[12] & 8);
        GameDriver.canvas.keyReleased(GameDriver.RIGHT);
        GameDriver.frames(20);
        // Twenty frames is past the 14-frame latch, so no direction stays latched.
        assertEquals(0, GameCanvas.flags[2]);
    }

    @Test
    public void optionsWrapAroundTheirValues() throws Exception {
        GameDriver.open(5, 14);
        int count = GameCanvas.settings[1];
        // Pressing RIGHT settings[1] times walks the first option through a full cycle; then LEFT
        // from value must wrap, e.g. count 3 and value 0 give (0 + 3 - 1) % 3 = 2.
        for (int i = 0; i < count; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        int value = GameCanvas.settings[0];
        GameDriver.press(GameDriver.LEFT);
        assertEquals((value + count - 1) % count, GameCanvas.settings[0]);
        GameDriver.back(5);
    }

    @Test
    public void recolouredPicturesGetTheCrcOfTheirPatchedPalette() throws Exception {
        GameCanvas.openResource("/q");
        GameCanvas.loadDataBuffer(0, 682);
        GameCanvas.codeBuffer = new byte[33];
        for (int i = 0; i < 33; i++) {
            GameCanvas.codeBuffer[i] = (byte) (i * 7);
        }
        // After copyImage, byte 56 + 27 must hold the 28th code byte, 27 * 7 = 189 (-67 as a
        // signed byte), and the 52 bytes from 37 to 88 must match the big-endian CRC-32 in bytes
        // 89 to 92.
        GameCanvas.copyImage(56, 0, 33);
        CRC32 crc = new CRC32();
        crc.update(GameCanvas.dataBuffer, 37, 89 - 37);
        int stored = (GameCanvas.dataBuffer[89] & 0xff) << 24 | (GameCanvas.dataBuffer[90] & 0xff) << 16
                | (GameCanvas.dataBuffer[91] & 0xff) << 8 | GameCanvas.dataBuffer[92] & 0xff;
        assertEquals((int) crc.getValue(), stored);
        assertEquals((byte) (27 * 7), GameCanvas.dataBuffer[56 + 27]);
        GameCanvas.releaseData();
    }
}
