import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static byte[] orderTable = {1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2};
    private static final int[] accentRgb = {156, 0, 16};
    /**
     * There are six colours, so barRowCount is 1 + 6 + 1 = 8.
     */
    private static int barColorCount = (barColors = new int[]{ 0xCCCCCC, 0xEEEEEE, 0xEEEEEE, 0x777777, 0x777777, 0xAAAAAA }).length;
    private static int barRowCount = 1 + barColorCount + 1;
    public static final int[] settings = {1, 3, 0, 3, 0, 6, 0, 2, 1, 2, 0, 2, 0, 3, 1, 2, 0, 5, 0, 2, 1, 2, 1, 12, 0, 16, 0,
            16, 0, 16, 0, 16, 0, 16, 0, 16};
    private static final int[] fadeLevels = {0, 96, 255};
    public static final int[] flags = new int[20];
    private static MIDlet midlet;
    public static Graphics graphics;
    private static Image panelImage;
    private static Image frameImage;
    private static Image iconImage;
    private static Image cursorImage;
    private static Image barImage2;
    public static Image[] classImages = new Image[2];
    private static Image backImage;
    private static Image badgeImage;
    private static InputStream resourceStream;
    public static byte[] dataBuffer;
    private static RecordStore recordStore;
    private static int optionFlags;
    private static byte phase;
    private static short pendingKey;
    private static byte saveFlags;
    public static byte difficulty;
    private static int bestScore;
    private static int bestLevel;
    private static int bestTime;
    private static int bestMoves;
    public static int audioMode = -1;
    private static final int[] columnLabelIds = {276, 277, 271, 275, 274, 272, 273};
    private static byte lastKey2;
    private static int selectedSide;
    private static int selectedMode;
    private static boolean canPlay;
    private static int[] cachedTable;
    public static String[] labels;
    //Se selecciona la fuente en model
    private static FontSet font;
    private static byte[] charMap;
    //Altitud del texto (función de texto)
    public static int barOffset;
    private static int playerTeam;
    private static int cursorPos;
    private static int roundLimit;
    private static int[] teamInfo;
    private static short[] teamStats;
    private static byte[] standingsOrder;
    private static byte tableMode;
    private static boolean extraTime;
    private static boolean bonusAwarded;
    public static short screenMode;
    private static int pageIndex;
    private static String[] itemNames2;
    private static int[] cardData2;
    public static int playerIndex;
    public static int[][] slotData = new int[2][];
    private static String[] entryLabels = new String[4];
    private static int scrollOffset;
    public static byte[] cardData;
    public static byte[] cardWeights;
    public static byte[] cardCurves;
    private static int[][] curves = new int[2][];
    private static int inputAction;
    private static int fadeStep;
    private static int buttonSprite;
    private static int extraHeight;
    public static int nextScreen;
    public static int nextScreen2;
    public static Unit[] slots;
    private static short checksum;
    private static int[] slotValues;
    private static String[] slotNames;
    public static int flagBits;

    //Tabla de clasificación con 'rows' filas visibles a partir de la altura y
    private static final void drawStandings(int rows, int y)
    {
        int tableHeight = rows * 28;
        drawPanel(0, 0, y, 240, 13, false);
        graphics.setColor( 0x222222 );
        graphics.fillRect(0, y + 15, 240, tableHeight);
        graphics.setColor( 0xCC0011 );
        graphics.fillRect(0, y + 15, 240, 1);
        // With bit 1 of tableMode set, the round shown stops at roundLimit.
        if( (tableMode & 1) != 0 && cursorPos >= roundLimit )
        {
            drawText( labels[108] + ' ' + String.valueOf(roundLimit), 6, y + 7, 6 );
        }
        else
        {
            drawText( labels[108] + ' ' + String.valueOf(cursorPos + 1), 6, y + 7, 6 );
        }

        //cabecera de las columnas
        int colX = 51;
        // Seven columns 27 wide, starting at x 51, end at 240, the screen width.
        for( int col = 0 ; col < 7 ; col++ )
        {
            drawText( labels[columnLabelIds[col]], colX + 13, y + 7, 3 );
            if( (col & 1) != 0 ) graphics.setColor( 0x777777 );
            else graphics.setColor( 0xCCCCCC );
            graphics.fillRect(colX, y + 16, 27, tableHeight);
            colX += 27;
        }

        int rowY = y + 16;
        for( int row = 0 ; row < rows ; row++ )
        {
            int entry = scrollOffset + row;
            String position;
            if( (tableMode & 1) != 0 )
            {
                // Positions restart every four rows, counting 1 to 4.
                position = String.valueOf( ((scrollOffset + row) & 3) + 1 );
            }
            else
            {
                position = String.valueOf( scrollOffset + row + 1 );
            }
            drawText( position + '.', 21, rowY + 18, 40 );
            // teamInfo holds three ints per team, and teamStats holds seven per team, one per
            // column.
            drawTeamBadge(22, rowY + 2, teamInfo[standingsOrder[entry] * 3 + 1], 0);
            drawText( itemNames2[standingsOrder[entry]], 32, rowY + 18, 17 );

            int cellX = 51;
            for( int col = 0 ; col < 7 ; col++ )
            {
                //resalta la fila del equipo propio
                if( standingsOrder[entry] == playerTeam )
                {
                    if( (col & 1) != 0 ) graphics.setColor( 0x7799AA );
                    else graphics.setColor( 0x99DDEE );
                    graphics.fillRect(cellX, rowY, 27, 28);
                    graphics.setColor( 0x222222 );
                }
                drawText( String.valueOf(teamStats[standingsOrder[entry] * 7 + col]), cellX + 13, rowY + 14, 3 );
                cellX += 27;
            }
            graphics.setColor( 0x222222 );
            graphics.fillRect(51, rowY + 27, 240, 1);
            rowY += 28;
        }
        drawFooter(rowY);
    }

    //Visualización de un texto en un espacio dado (función de texto)
    public static final void drawText( String text, int posX, int posY, int offset )
    {
        int b1;

        int width = 0;
        final char[] textCharArray = new char[ text.length() ];
        final int[][] glyphID = new int[ textCharArray.length ][ 2 ];

        text.getChars( 0, textCharArray.length, textCharArray, 0 );
        byte gliphID;
        for( b1 = 0 ; b1 < textCharArray.length ; b1++ )
        {
            if( textCharArray[b1] == ' ' || textCharArray[b1] == '|' )
            {
                glyphID[b1][0] =  -1;
                glyphID[b1][1] =  4;
                width +=  4;
            }
            else
            {
                // Only the low byte of the character indexes charMap. Unmapped entries (-1) fall
                // back to charMap[90].
                gliphID = charMap[ (  textCharArray[b1] & 0xff ) ];
                if( gliphID == -1 ) gliphID = charMap[90];//letra Z
                glyphID[b1][0] = gliphID;
                glyphID[b1][1] = font.glyphWidth(0, gliphID );
                width += glyphID[b1][1];
            }
        }

        // Neighbouring glyphs overlap by one pixel (see the posX step below), so n characters lose
        // n - 1 pixels. An empty string ends up with width 1.
        width -= textCharArray.length-1;

        // The flag bits use the Graphics anchor values. 0x02 or 0x40 lifts the text by half the
        // line height, and 0x20 lifts it by a full line height. 1 centres and 8 right-aligns.
        // Anything else draws from posX, posY as given.
        if((offset&0x42)!=0) posY -= ( barOffset >> 1);
        else if((offset&0x20)!=0) posY -= barOffset;

        // set the text alignment
        if((offset&1)!=0) posX -= (width>>1);
        else if((offset&8)!=0) posX -= width;

        for( b1 = 0 ; b1 < textCharArray.length ; b1++ )
        {
            if( glyphID[b1][0] != -1 )
            {
                font.glyphIndex = glyphID[b1][0];
                font.dataOffset = font.baseOffset + font.glyphIndex * (4 * font.frameStride);
                font.drawGlyph(posX, posY, 0, false);
            }
            posX += (glyphID[b1][1]-1);
        }
    }

    //Si hay mensaje en soft key 1
    public static final void drawMessages()
    {
        if(nextScreen!=-1)
        {
            graphics.drawImage( badgeImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM );
            drawText( labels[nextScreen], 234, 316, 40 );
        }

        if(nextScreen2!=-1)
        {
            // Transform 2 mirrors the badge horizontally, and anchor 36 is bottom-left, so it
            // faces the one on the right.
            graphics.drawRegion( badgeImage , 0, 0, 58+3, 13+3, 2, 0, 320, 36 );
            drawText( labels[nextScreen2],  6, 316, 36 );
        }
    }
    
        //Si hay mensaje en soft key 2
    private static void handleSoftKeys()
    {
        // Bits 0x1030 of flags[8] act on the left message and bit 64 on the right one. The right
        // one opens a screen only for message 4.
        if(nextScreen2!=-1 && (flags[8]&0x1030)!=0)
        {
            inputAction = 0;
            Progress.openScreen( 0, false);
        }

        if(nextScreen!=-1)
        {
            if((flags[8]&64)!=0)
            {
                inputAction = 1;
                
                if( nextScreen == 4) Progress.openScreen( 2, false);
            }
        }
    }
    
    /**
     * This returns a group number, not a bit position. Bit 0 gives 0, bits 1-2 give 1, bits 3-5
     * give 2 and bits 6-7 give 3. A value with none of the low eight bits set also gives 0.
     */
    private static final int firstSetBitIndex(int x)
    {
        if((x & 1) != 0)
            return 0;
        if((x & 6) != 0)
            return 1;
        if((x & 0x38) != 0)
            return 2;
        return (x & 0xc0) == 0 ? 0 : 3;
    }
       //Intercambio de unit
    public static final void swapItems(int origen, int destino)
    {
        // Keeps each Unit's slotIndex equal to its position in slots, so both slots must be
        // non-null. Swapping a slot with itself changes nothing.
        Unit tmp = slots[origen];
        tmp.slotIndex = destino;
        slots[destino].slotIndex = origen;
        slots[origen] = slots[destino];
        slots[destino] = tmp;
    }
    
        /*
     * Loads the button image and picks its sprite depending on the state.
     */
    private static final void selectButton(int backIconCoordX, int backIconCoordY, int btnOk, int btnCancel, boolean enabled)
    {
        backImage = readImage(backIconCoordX, backIconCoordY);
        
        if( enabled ) buttonSprite = btnOk;
        else buttonSprite = btnCancel;
    }
    
           private static final void updateStatusFlags(boolean debugging)
    {
        int x = 0;
        // The readImage calls run between loadResource and commitState, as in restoreButton.
        loadResource("/k");
        if (screenMode == 2048 && bonusAwarded)
        {
            if (!extraTime)
                backImage = readImage(28296, 2315);
        }
        else
        {
            switch(audioMode)
            {
            case 0: // '\0'
                if(screenMode == 512)
                {
                    selectButton(6510, 1731, 78, 268, debugging);
                    x |= 0x100;
                } else
                {
                    selectButton(24462, 1655, 80, 379, debugging);
                    x |= 0x4000;
                }
                break;

            case 1: // '\001'
                if(screenMode == 512)
                {
                    selectButton(4570, 1940, 73, 263, debugging);
                    x |= 0x200;
                } else
                {
                    selectButton(26117, 2179, 79, 377, debugging);
                    x |= 0x8000;
                }
                break;

            case 2: // '\002'
                selectButton(15427, 1256, 72, 104, debugging);
                x |= 1;
                break;

            case 3: // '\003'
                selectButton(16683, 1478, 71, 103, debugging);
                x |= 2;
                break;

            case 4: // '\004'
                selectButton(12331, 1282, 81, 447, debugging);
                x |= 0x40;
                break;

            case 5: // '\005'
                selectButton(13613, 1814, 82, 448, debugging);
                x |= 0x80;
                break;

            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
                // audioMode 6-9 becomes x = 0-3. x first picks the sprite pair, then becomes a
                // bit: 0x04-0x20 in screen mode 1024, 0x400-0x2000 elsewhere. audioMode 8 gives
                // 0x10 or 0x1000.
                x = audioMode - 6;
                if(screenMode == 1024)
                {
                    selectButton(18161, 1835, x + 67, x + 98, debugging);
                    x = 4 << x;
                } else
                {
                    if(audioMode == 6)
                    {
                        selectButton(10016, 2315, x + 74, x + 264, debugging);
                    } else
                    {
                        selectButton(8241, 1775, x + 74, x + 264, debugging);
                    }
                    x = 0x400 << x;
                }
                break;
            }
        }
        // The bits reach pendingKey only when debugging is true. With the bonus image, or an
        // unlisted audioMode such as the initial -1, x stays 0. 0x8000 sets the sign bit of the
        // short, but the value is saved as two raw bytes.
        if(debugging)
            pendingKey |= x;
        commitState();
    }
    
        /*
     * Select the correct sprite for the stand-by button depending on the screen
     * mode.
     */
    private static final void selectButtonSprite()
    {
        switch( screenMode )
        {
            case 512:
                buttonSprite = 157;
                break;

            case 4096:
                buttonSprite = 159;
                break;

            case 2048:
                buttonSprite = 158;
                break;

            case 1024:
                buttonSprite = 156;
                break;

            default:
                buttonSprite = 284;
                break;
        }
    }
    
      //TRAE INFORMACIÓN DE UN jugador y lo guarda con índice idx (puede ser de 0 a 1).                   
    private static final void loadEntry( int idx, int jug )
    {
        // cardData2 holds five ints per entry and itemNames2 two names per entry. idx is 0 or 1,
        // and each fills half of entryLabels.
        slotData[idx] = new int[5];
        for( int i = 0 ; i < 5 ; i++)
        {
            slotData[idx][i] = cardData2[(jug * 5) + i];
        }
        
        entryLabels[ idx << 1 ] = itemNames2[ jug << 1 ];
        entryLabels[ ( idx << 1 ) + 1 ] = itemNames2[ ( jug << 1 ) + 1 ];
        
        // This must follow the copy, because buildThumbnail reads slotData[idx][1] as the frame
        // number.
        buildThumbnail( idx );
    }
      //filas de la tabla del equipo
    private static void buildThumbnail(int idx)
    {
        if( classImages == null ) classImages = new Image[2];
        
        classImages[idx] = createFramedImage( barImage2, slotData[idx][1], 21, 14, 12);
    }
      
        //TOMA UNA IMAGEN Y EL ÍNDICE 'ORIGINAL' DE UN jugador Y LO LLEVA A LA SUPERIOR DE LA IMAGEN EN ESE 'ORIGINAL' PARA USAR EN LA TABLA
    public static final Image createFramedImage(Image raw, int idx, int w, int h, int startY)
    {
        // raw is a vertical strip of frames startY pixels apart. Shifting it up by startY * idx
        // puts frame idx at (1, 1); idx 3 with startY 12 draws the strip at y = -35. The border is
        // drawn last, over the frame edges.
        Image framed = Image.createImage(w, h);
        Graphics gFramed = framed.getGraphics();
        gFramed.drawImage( raw, 1, 1 + (-startY * idx), 20 );
        gFramed.setColor( 0x777777 );//color borde
        gFramed.drawRect(0, 0, w - 1, h - 1);
        return framed;
    }
    
    public static final void loadData()
    {

        loadResource("/r");
        setRegion(0, 808);
        initBuffers();
        int posUtilInfo = 0;
        byte i = 0;
        cardWeights = new byte[10 << 1];
        cardData = new byte[3 * 10];
        boolean flag = false;
        int tmpVar = 0;
        // The stream holds ten records of four bytes: three go into cardData, then one weight.
        // cardWeights[0..9] keeps the weights and cardWeights[10..19] the running total before
        // each card. For example, weights 2 and 3 give offsets 0 and 2, and the total becomes 5.
        do
        {
            if(tmpVar >= 10)
            {
                break;
            }
            if(!flag)
            {
                int tmpVar2 = 3 * tmpVar;
                cardData[tmpVar2++] = dataBuffer[posUtilInfo++];
                cardData[tmpVar2++] = dataBuffer[posUtilInfo++];
                cardData[tmpVar2] = dataBuffer[posUtilInfo++];
                flag = true;
                continue;
            }
            cardWeights[tmpVar] = dataBuffer[posUtilInfo++];
            cardWeights[10 + tmpVar] = i;
            i += cardWeights[tmpVar];
            tmpVar++;
            flag = false;
        } while(true);
        // The total i is a byte, so the weights must sum to at most 127. Each unit takes 32 curve
        // bytes, and 40 + 32 * 24 = 808, the size passed to setRegion.
        cardCurves = new byte[i << 5];
        for(int idx = 0; idx != cardCurves.length; idx++)
        {
            cardCurves[idx] = dataBuffer[posUtilInfo++];
        }

        commitState();
    }
      
        //Índice de curva a partir del código empaquetado
        public static final int decodeIndex(int index)
        {
            if( ( index  & 0x1000) != 0 )
            {
                // With bit 12 set, the card number sits in bits 8-11 and the sub-step in bits 6-7.
                // For example 0x1240 gives cardWeights[12] + 1, the start offset of card 2 plus
                // one. The card number must be below 10, or the read runs past cardWeights.
                return cardWeights[ (index >> 8 & 0xf) + 10 ] + ( (index >> 6) & 3);
            }

            // Without bit 12, the card is in bits 2-5 and the sub-step in bits 0-1. For example 9
            // gives cardWeights[12] + 1.
            return cardWeights[ (index >> 2 & 0xf) + 10 ] + (index & 3);
        }
       // devuelve un int con los valores que no están vacios de coordenadas
        private static final int[] buildCurve(int idx)
        {
                // Eleven triples. The first point is fixed at (-42, 0, 1) and ten are read from 30
                // bytes of the curve block. Each block is 32 bytes (ind << 5), so its last 2 bytes
                // are never read.
                int[] curva = new int[33];
                int ind = decodeIndex(slotData[idx][2]);
                ind <<= 5;
                int bucle = 0;
                bucle++; curva[0] = -42;
                bucle++; curva[1] = 0;
                bucle++; curva[2] = 1;
                for(byte b = 1; b < 11; b++)
                {
                    // '+' binds tighter than '>>', so this is (64 + 47 * v) >> 7: v scaled by
                    // 47/128, with the 64 rounding it. v = 64 gives 24 and v = 127 gives 47. The
                    // next line scales by 27 the same way.
                    curva[bucle++] = 64 + (47 * cardCurves[ind++]) >> 7;
                    curva[bucle++] = 64 + (27 * cardCurves[ind++]) >> 7;
                    // The third byte is a shift count, so this entry is a single bit.
                    curva[bucle++] = 1 << (cardCurves[ind++]);
                }

            return curva;
        }
      
     //STRING TRATADO GUARDADO EN EL NOMBRE DE LA SKILL INT
    private static final void layoutLabel(int idx, int nombre, int startX, int width, int conSalto, boolean weird)
    {
        // Each label takes seven ints: label id, x, y, anchor flags, text height, clip top (startX
        // + 1) and clip height.
        int ini = idx * 7;//de recibir 1 = idx 7
        cachedTable[ini] = nombre;
        cachedTable[ini + 4] = textHeight(labels[nombre]);//altura de cada string
        cachedTable[ini + 5] = startX + 1;
        int n, flag;
        // Labels 238 and 242 are left-aligned (flag 4) at x 10. All others are centred (flag 1) at
        // x 120, the screen middle.
        if(nombre == 238 || nombre == 242)
        {
            n = 10;
            flag = 4;
        } else
        {
            n = 120;
            flag = 1;
        }
        if(conSalto > 1)
        {
            cachedTable[ini + 1] = n;
            for(int i = 1; i < conSalto; i++)
            {
                // The heights of the following label ids are added, with 8 pixels between them.
                cachedTable[ini + 4] += 8 + textHeight( labels[nombre + i] );
            }

            // Text taller than the box starts at its top and is scrolled by scrollLabel. Otherwise
            // it is centred, and weird shrinks the box to the text height plus 10.
            if(cachedTable[ini + 4] > width)
            {
                extraHeight = width;
                cachedTable[ini + 2] = cachedTable[ini + 5] + 1;
            } else
            {
                if(weird) extraHeight = cachedTable[ini + 4] + 10;
                else extraHeight = width;

                // The text sits (box - text) >> 1 below the top, since '-' binds before '>>'.
                cachedTable[ini + 2] = cachedTable[ini + 5] + (extraHeight - cachedTable[ini + 4] >> 1);
            }

            cachedTable[ini + 3] = flag | 0x10;
        } else
        {//n es eje x si o si
            cachedTable[ini + 1] = n;
            if(cachedTable[ini + 4] > width)
            {
                extraHeight = width;
                cachedTable[ini + 2] = cachedTable[ini + 5] + 1;
                // 17 means top plus horizontal centre.
                cachedTable[ini + 3] = 17;
            } else{
                if(weird) extraHeight = cachedTable[ini + 4] + 10;
                else extraHeight = width;

                cachedTable[ini + 2] = startX + ( extraHeight >> 1 );
                cachedTable[ini + 3] = flag | 2;
            }
        }

        cachedTable[ini + 6] = extraHeight - 1;
        // scrollLabel waits 45 calls before it starts moving the text.
        fadeStep = 45;
    }

       private static final void scrollLabel(int idx)
    {
        int i = idx * 7;
        // Only text taller than its clip scrolls. It moves up one pixel on even flagBits, and once
        // its bottom passes the clip top it restarts at the clip bottom.
        if(cachedTable[i + 4] > cachedTable[i + 6])
        {
            if(fadeStep == 0)
            {
                int j = cachedTable[i + 2];
                if(flagBits % 2 == 0)
                    j--;
                if(j + cachedTable[i + 4] < cachedTable[i + 5] + 1)
                    j = cachedTable[i + 5] + cachedTable[i + 6];
                cachedTable[i + 2] = j;
            } else
            {
                fadeStep--;
            }
        }
    }

    
    private static final void initTables()
    {
        resolveCells();
        int btl = 0;
        // Both entries must already be filled by loadEntry, because buildCurve reads slotData[0]
        // and slotData[1].
        curves[btl++] = buildCurve(0);
        curves[btl] = buildCurve( 1 );
    }
           private static final void restoreButton()
    {
        loadResource("/k");
        if((pendingKey & 1 << pageIndex) != 0)
        {
            backImage = readImage(levelCoords[pageIndex][0], levelCoords[pageIndex][1]);
        } else
        {
            backImage = readImage(30611, 254);
        }
        commitState();
    }

    public static final boolean checkTurn(boolean active)
    {
        // Only screen mode 16 is checked. The method returns true whenever it queues state 0x5a.
        if(16 == screenMode)
        {
            if(active )
            {
                if(playerIndex == (GameState.levelBits & 3))//para saber si puede atacar (su turno)
                {
                    switch( selectedMode )
                    {
                    case 1:
                    case 2:
                    case 3:
                        // Modes 1-3 need scores[0] of at least 2, 3 or 4. Mode 4 needs a lead of 3
                        // over scores[1], and other modes always allow play.
                        canPlay = 2 + (selectedMode - 1) <= GameState.scores[0];
                        break;

                    case 4:
                        canPlay = 3 <= GameState.scores[0] - GameState.scores[1];
                        break;

                    default:
                        canPlay = true;
                        break;
                    }
                } else
                {
                    canPlay = false;
                }

                setNextState( 0x5a);//finalizado
                return true;
            }
            if(selectedSide < GameState.threshold)
            {
                canPlay = false;
                setNextState( 0x5a);
                return true;
            }
        }
        return false;
    }
    

        //Pone por defecto las casillas en -1
    private static final void buildKeyMap(byte[] keyMap, int start, int count)
    {
        setRegion(start, count);

        // keyMap needs 256 entries, since drawText indexes it by the low byte. Clearing to -1
        // makes absent characters read as unmapped. A code listed twice keeps its last index, and
        // indexes from 128 up wrap negative, with 255 becoming -1.
        for( int i = 0 ; i < keyMap.length ; i++ )
        {
            keyMap[i] = -1;
        }

        for( int i = 0; i < count; i++)
        {
            keyMap[ ( dataBuffer[i] & 0xff ) ] = (byte) i;
        }
    }
    
    public static final void setFont( FontSet font, byte[] charMap)
    {
        GameCanvas.font = font;
        GameCanvas.charMap = charMap;
        // The height of glyph 0 is the line height for drawText, drawLines and textHeight.
        barOffset = font.glyphHeight(0, 0);
    }
    
    public static final int charWidth(char c)
    {
        return font.glyphWidth( 0, charMap[c] );
    }
    
     public static final int stringWidth(String text)
    {
        if( text == null ) return 0;

        final int len = text.length();

        if( len == 0 ) return 0;

        final char[] ch = new char[len];
        text.getChars( 0, len, ch, 0 );
        int adv = 0;

        byte id;

        for( int i = len-1 ; i >= 0 ; --i )
        {
            if( ch[i] == (char)' ' || ch[i] == (char)'|' )
            {
                adv += 4;
            }
            else
            {
                id = charMap[ ch[i] ];

                if( id == (byte)-1 )
                {
                    id = charMap[90];
                }

                adv += font.glyphWidth( 0, id );
            }
        }

        // This mirrors drawText: spaces and '|' are 4 wide and neighbours overlap by one pixel, so
        // glyphs 6 and 5 wide give 10. Null and empty strings give 0.
        return adv-(len-1);
    }
    
       private static final String[] loadStrings(char path,  int expectedCount)
    {
        String strings[] = new String[expectedCount];
        final DataInputStream dataInputStream = new DataInputStream(Progress.host.getClass().getResourceAsStream("/" + path));
        int count = 0;

        // Reads exactly expectedCount UTF strings. Any failure, including a missing resource,
        // returns null rather than a partial array.
        do
        {
            if( count >= expectedCount )
            {
                break;
            }

            try
            {
                strings[count] = dataInputStream.readUTF();
            }
            catch(Throwable _ex)
            {
                return null;
            }

            count++;
        } while(true);
        
        return strings;
    }

            /*
     * Returns the number of '|'-separated lines in the specified string.
     */
    private static final int countParts( String str, char substring)
    {
        // The separator argument is ignored and '|' is always used. The result is the number of
        // separators plus one, so "" counts 1 and "a|b|" counts 3.
        int lineCount = 0;
        int lineOffset = 0;

        do
        {
            lineOffset = str.indexOf( (int) '|', lineOffset);
            ++lineCount;

            if( lineOffset == -1 )
            {
                break;
            }

            ++lineOffset;
        }
        while( true );

        return lineCount;
    }

    public static final int textHeight(String text)
    {
        // Lines are barOffset tall with 4 pixels between them, so 3 lines at barOffset 10 give 38.
        return  countParts( text, '|' ) * (barOffset + 4) - 4;
    }

         /*
     * Given a single-line string, replace the separating spaces with '|' so the
     * string is split into multiple lines no wider than 222 pixels.
     */
    private static final String wrapText(StringBuffer text, int maxWidth)
    {
	// Remember the last space position.
        int lastSpaceIndex = text.length();
        int lineOffset = 0;
        int len = text.length();
        
        // maxWidth is not used; the limit is fixed at 222. The buffer is changed in place, and
        // starting at 1 means the first character never becomes a break.
        for( int i = 1; len != i; ++i)
        {
            if( (int)' ' == (int)text.charAt(i) )
            {
                lastSpaceIndex =  i ;
            }

            if( 222 < stringWidth( text.toString().substring(lineOffset, i + 1) ) )
            {
                text.setCharAt( lastSpaceIndex , '|');
                lineOffset = lastSpaceIndex + 1;
            }
        }

        return text.toString();
    }   
    
    private static final void relayoutLabel(int x)
    {
        x *= 7;
        drawLines( labels[cachedTable[x]], '|', cachedTable[x + 1], cachedTable[x + 2], cachedTable[x + 3], x / 7);
    }


    // draw the label line-by-line
    public static final void drawLines(String text, char delimiter, int posX, int posY, int offset, int vectorId)
    {
        final int lines = countParts( text, '|' );
        final int textLen = text.length();
        int split = 0;

        if((offset & 0x42) != 0)
        {
            // The block is lines * barOffset tall plus 4 pixels between lines. With 3 lines and
            // barOffset 10 that is 38, so centring lifts it by 19.
            posY -= (lines * barOffset + ((lines - 1) << 2) >> 1);
        }
        else if ( (offset & 0x20) != 0 )
        {
            posY -= (lines * barOffset + ((lines - 1) << 2));
        }

        // The vertical anchor was already applied to the whole block, so 0x02, 0x10 and 0x20 are
        // cleared and 16 is added per line. This keeps drawText from shifting each line again.
        offset ^= offset & 0x32;
        
        int clipY, clipHeight; //Precalculado de forma estática con id == -1
        
        if( vectorId == -1 )
        {
            clipY = 0;
            clipHeight = 320;
        }
        else
        {
            vectorId *= 7;
            clipY = cachedTable[ vectorId + 5 ];
            clipHeight = cachedTable[ vectorId + 6 ];
        }

        graphics.setClip( 0, clipY, 240, clipHeight);

        // Lines above the clip top are skipped but still advance posY. Drawing stops once posY
        // passes the clip bottom.
        do
        {
            if( split >= textLen || posY >= clipY + clipHeight )
            {
                break;
            }

            int marker = text.indexOf( (int) '|' , split);
            if( marker == -1 )
            {
                marker = textLen;
            }

            if( ( posY + barOffset) >= clipY )
            {
                drawText( text.substring(split, marker) , posX, posY, offset | 16 );
            }

            split = marker + 1;
            posY += (barOffset + 4);
        }
        while( true );

        // This resets to the full screen rather than to any clip the caller had set.
        graphics.setClip(0, 0, 240, 320);
    }
    
    private static final byte[] buildSaveData()
    {
        int version = midlet.getAppProperty("MIDlet-Version").hashCode();
        // The 21-byte layout is: a 4-byte big-endian hash of the MIDlet-Version string, single
        // bytes of state and settings, four 16-bit bests, then the 16-bit pendingKey. Values above
        // 16 bits are truncated.
        byte[] data = new byte[21];
        data[0] = (byte)(version >> 24);
        data[1] = (byte)(version >> 16);
        data[2] = (byte)((version & 0xff00) >> 8);
        int offset = 2;
        data[(++offset)] = (byte)(version & 0xff);
        data[(++offset)] =  phase;
        data[(++offset)] = (byte)settings[4];
        // This packs settings[0] into bits 4 and up, settings[2] into bits 2-3, settings[8] into
        // bit 1 and settings[10] into bit 0. The fields only stay apart if settings[2] is 0-3 and
        // the last two are 0 or 1.
        data[( ++offset)] = (byte)((settings[0] << 4) + (settings[2] << 2) + (settings[8] << 1) + settings[10]);
        data[(++offset)] = (byte)difficulty;
        data[(++offset)] = (byte)lastKey2;
        data[(++offset)] = (byte)optionFlags;
        data[(++offset)] = (byte)saveFlags;
        data[(++offset)] = (byte)(bestScore >> 8);
        data[(++offset)] = (byte)bestScore;
        data[(++offset)] = (byte)(bestLevel >> 8);
        data[(++offset)] = (byte)bestLevel;
        data[(++offset)] = (byte)(bestTime >> 8);
        data[(++offset)] = (byte)bestTime;
        data[(++offset)] = (byte)(bestMoves >> 8);
        data[(++offset)] = (byte)bestMoves;
        data[(++offset)] = (byte)(pendingKey >> 8);
        data[(++offset)] = (byte)pendingKey;

        return data;
    }

    public static final void saveConfig()
    {
        saveRecord("cnf", buildSaveData(), 21);
    }

    //Save
    private static final void saveRecords()
    {
        // The 262-byte layout is: cursor position, 16-bit checksum, the 24-bit value of
        // slotData[playerIndex][3], then the values and names.
        byte[] recordBuffer = new byte[6 + (16 * 16)];
        recordBuffer[0] = (byte) cursorPos;
        recordBuffer[1] = (byte) (checksum >> 8);
        recordBuffer[2] = (byte) checksum;

        int sp = 2;
        int teamId = slotData[playerIndex][3];

        recordBuffer[(++sp)] = (byte) ( (teamId & 0xff0000) >> 16);
        recordBuffer[(++sp)] = (byte) ( (teamId & 65280) >> 8);
        recordBuffer[(++sp)] = (byte) (teamId & 255);

        // sp is 5 here, so NAME_START is 53. Bytes 6-53 take sixteen 24-bit values, and names
        // start at 54, each as a length byte followed by the bytes of String.getBytes. A null name
        // leaves a zero length byte. The 208 bytes from 54 to 261 must hold all sixteen length
        // bytes plus the names.
        final int NAME_START = 16*3 + sp;
        int p = NAME_START;
        for (byte i = 0; i < 16; i++)
        {
            recordBuffer[(++sp)] = (byte)( ( slotValues[i] & 16711680) >> 16);
            recordBuffer[(++sp)] = (byte)( ( slotValues[i] & 65280) >> 8);
            recordBuffer[(++sp)] = (byte)( slotValues[i] & 255);

            int nameLen = 0;
            if( null != slotNames[i] )
            {
                String nombreActual = slotNames[i];
                byte[] nombre = nombreActual.getBytes();
                nameLen = nombre.length;

                recordBuffer[++p] = (byte) nameLen;
                System.arraycopy( nombre, 0, recordBuffer, p + 1, nameLen );
            }
            else ++p;

            p += nameLen;
        }

        saveRecord( "et", recordBuffer, 262 );
        // The saved flag is set only after the record is written, and saveConfig stores it in
        // "cnf".
        saveFlags |= 32;
        saveConfig();
    }

    // deletes the "et" record of the last saved game
    private static final void deleteRecords()
    {
        saveFlags &= 0xffffffdf;
        optionFlags &= 0xfffffffb;

        try
        {
            // deleteRecordStore removes the whole "et" store. The exception when none exists is
            // swallowed, so the cleared flags are still saved below.
            RecordStore.deleteRecordStore( "et" );
        }
        catch( Throwable _ex ){}

        saveConfig();
    }

}
