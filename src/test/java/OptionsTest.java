/*
 * Changes three options and the language, and checks both in memory and in the "cnf" record. It
 * then fills the "fkc" record with a known pattern and checks that the reset rows of the options
 * menus rewrite it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void optionsCycleAreSavedLoadTheLanguageAndResetWipesTheRecords() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.open(5, 14);
        int length = GameCanvas.settings[0];
        GameDriver.press(GameDriver.RIGHT);
        // The first option cycles through three values, so from 2 one RIGHT gives (2 + 1) % 3 = 0.
        assertEquals((length + 1) % 3, GameCanvas.settings[0]);
        GameDriver.keys(GameDriver.DOWN, GameDriver.LEFT);
        assertEquals(2, GameCanvas.settings[2]);
        GameDriver.keys(GameDriver.DOWN, GameDriver.RIGHT);
        assertEquals(1, GameCanvas.settings[6]);

        String[] texts = GameCanvas.strings;
        GameDriver.open(3, 61);
        GameDriver.open(2, 14);
        assertEquals(2, GameCanvas.settings[4]);
        // A new language loads a new strings array rather than refilling the old one, so the
        // reference must change.
        assertNotSame(texts, GameCanvas.strings);
        byte[] config = GameDriver.record("cnf");
        assertEquals(2, config[5]);
        // The saved config packs options into bits of byte 6: bits 4-5 hold settings[0], and bits
        // 2-3 must read 2, as byte 5 does.
        assertEquals(GameCanvas.settings[0], config[6] >> 4 & 3);
        assertEquals(2, config[6] >> 2 & 3);

        byte[] played = new byte[25];
        Arrays.fill(played, (byte) 0x7f);
        RecordStore store = RecordStore.openRecordStore("fkc", true);
        // The record is added when the store is empty and overwritten as record 1 otherwise, so
        // the 25 bytes of 0x7f are in place either way before the reset.
        if (store.getNumRecords() == 0) {
            store.addRecord(played, 0, 25);
        } else {
            store.setRecord(1, played, 0, 25);
        }
        store.closeRecordStore();
        GameDriver.open(6, 59);
        GameDriver.open(1, 60);
        assertFalse(Arrays.equals(played, GameDriver.record("fkc")));
    }
}
