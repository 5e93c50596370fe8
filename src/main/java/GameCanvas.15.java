import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
   // Six orderings of the indices 0..3, four entries each
   private static byte[] permutationTable = new byte[]{1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
   private static final int[] highlightRgb = new int[]{156, 0, 16};
   /**
    * The stack array is assigned inline, so stackTop starts at its length, 6.
    */
   private static int stackTop = (stack = new int[]{13421772, 15658734, 15658734, 7829367, 7829367, 11184810}).length;
   public static final int[] levelConfig = new int[]{1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16};
   private static final int[] spinnerRgb = new int[]{0, 96, 255};
   private static int frameCount;
   public static final int[] flags = new int[20];
   public static Graphics graphics;
   public static int phase = -1;
   private static int[] cardData = null;
   public static int currentPlayer;
   public static int opponent;
   private static int[] attack = new int[2];
   private static int[] curHp = new int[2];
   private static int[] maxHp = new int[2];
   private static boolean showSuppressed = false;
   public static int random;
   public static boolean pendingSend;
   private static int peerSlot;
   private static int ownSlot;
   private static final byte[] buffer = new byte[3];

   public final void hideNotify() {
      SoundManager.pause();
      if(phase == 63) {
         GameState.paused = true;
         Device.closeNetwork();
         pendingSend = false;
      }

   }

   public final void showNotify() {
      if(!showSuppressed) {
         SoundManager.resume();
         frameCount = 0;
         this.repaint();
         this.serviceRepaints();
      }
   }

   // Exchanges state with the peer: kind 0 sends own stats, 1 a level setting, any other the level setup
   private static final void exchangeState(int kind) {
      byte[] out;
      byte[] in;
      if(kind == 0) {
         out = new byte[6];
         out[4] = (byte)curHp[currentPlayer];
         out[5] = (byte)attack[currentPlayer];
         in = out;
      } else if(kind == 1) {
         out = new byte[5];
         out[4] = (byte)levelConfig[10];
         in = out;
      } else if(Device.linkMode() == 8) {
         out = new byte[4];
         in = new byte[10];
      } else {
         out = new byte[10];
         out[4] = (byte)maxHp[0];
         out[5] = (byte)maxHp[1];
         out[6] = (byte)levelConfig[0];
         out[7] = (byte)levelConfig[12];
         out[8] = (byte)levelConfig[14];
         out[9] = (byte)levelConfig[16];
         in = new byte[4];
      }

      // Every packet starts with the 32-bit seed, lowest byte first; the peer's four bytes are
      // rebuilt the same way and folded into our own seed.
      out[0] = (byte)random;
      out[1] = (byte)(random >> 8);
      out[2] = (byte)(random >> 16);
      out[3] = (byte)(random >> 24);
      // send and receive return true on failure
      if(!Device.send(out) && !Device.receive(in)) {
         MathUtil.mix((long)(random = MathUtil.addChecksum(random, in[0] & 255 | (in[1] & 255) << 8 | (in[2] & 255) << 16 | (in[3] & 255) << 24)));
         if(kind == 0) {
            // Bytes are signed, so masking restores 0..255; a value of 200 travels as -56 and
            // reads back 200.
            curHp[opponent] = in[4] & 255;
            attack[opponent] = in[5] & 255;
            showAttack(currentPlayer, attack[currentPlayer]);
            showHealth(curHp[opponent]);
            showAttack(opponent, attack[opponent]);
            cardData = null;
            return;
         }
         if(kind == 1) {
            // A peer value of 0 sets the flag; anything else clears it.
            GameState.playerFlags[ownSlot] = in[4] == 0;
            refreshSlot(0);
            refreshSlot(1);
            return;
         }
         if(Device.linkMode() == 8) {
            maxHp[0] = in[4] & 255;
            maxHp[1] = in[5] & 255;
            levelConfig[0] = in[6] & 255;
            levelConfig[12] = in[7] & 255;
            levelConfig[14] = in[8] & 255;
            levelConfig[16] = in[9] & 255;
         }
         return;
      }
      Device.closeNetwork();
      pendingSend = false;
   }

   private static final void drawSpinner() {
      int shade = random;
      int angle = shade;

      for(int dot = 0; dot < 8; ++dot) {
         // Shade runs 1..8 and scales each channel by shade/8; shade 4 turns blue 255 into 127.
         shade = (shade & 7) + 1;
         angle += 32;
         int red = shade * spinnerRgb[0] >> 3;
         int green = shade * spinnerRgb[1] >> 3;
         int blue = shade * spinnerRgb[2] >> 3;
         int x = 118 + (20 * MathUtil.cosAt(angle) >> 8);
         int y = 158 + (20 * MathUtil.sinAt(angle) >> 8);
         graphics.setColor(red, green, blue);
         graphics.fillRect(x, y, 4, 4);
      }

   }

   public static final void readColor() {
      if(!pendingSend) {
         flags[0 + ownSlot] = 0;
      } else if(Device.receive(buffer)) {
         flags[0 + ownSlot] = 0;
         Device.closeNetwork();
         pendingSend = false;
      } else {
         // Three bytes, lowest first, form a 24-bit value; 0x10, 0x20, 0x30 gives 0x302010.
         flags[0 + ownSlot] = buffer[0] & 255 | (buffer[1] & 255) << 8 | (buffer[2] & 255) << 16;
      }

      applyColor(ownSlot);
   }

   private static final void selectSlot(boolean own) {
      if(own) {
         focusSlot(ownSlot);
         return;
      }
      focusSlot(peerSlot);
   }

}
