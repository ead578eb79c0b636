/*
 * Holds shared fonts and two word-wrap routines that walk a string in the same way:
 * drawWrappedText paints each line, while countLines only counts them, so change the two together
 * to keep counts matching what is drawn. Both scan forward one space at a time and use the font's
 * substringWidth to test whether the text from the line start to the next space still fits. A line
 * ends early at a newline, and a single word wider than the box is broken by characters.
 * MenuScreen sizes its help text with countLines and defaultFont.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    private static Font boldSmallFont;
    public static Font defaultFont;
    public static Font largeFont;
    private static Font boldLargeFont;
    /**
     * Height of defaultFont, read once in the static block; the other getHeight calls there
     * discard their results.
     */
    public static int lineHeight;

    static {

        boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL); //Font chữ nhỏ đậm
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);//Font chữ thường
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE); //Font chữ lớn
        boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);//Font chữ lớn đậm

        boldSmallFont.getHeight();//chiều cao 
        lineHeight = defaultFont.getHeight();//chiều cao dòng
        largeFont.getHeight();//chiều cao
        boldLargeFont.getHeight();
    }

    /**
     * anchor is an lcdui Graphics anchor: HCENTER|VCENTER or HCENTER centres each line by drawing it
     * with TOP|LEFT at x plus half the spare width, and stays HCENTER|VCENTER afterwards; any other
     * value is passed through unchanged for every line.
     */
    public static void drawWrappedText(String text, Graphics g, int x, int y, int width, int anchor) {
        /*Vẽ văn bản nhiều dòng: Nếu văn bản dài hơn chiều rộng cho phép,
        nó tự động chia thành nhiều dòng (wrapping).*/
        int clipTop = g.getClipY();
        // Lưu trữ vùng ảnh cắt đồ họa hiện tại.
        int clipHeight = g.getClipHeight();
        // chỉ định vùng ảnh cắt để ngăn chặn viết ra ngoài vùng quy định.
        int startPos = 0; //Vị trí bắt đầu
        int endPos = 0; //Vị trí kết thúc
        int textWidth; //Chiều rộng văn bản từ startPos đến endPos.
        int lastSpace; // lưu vị trí ngắt gần nhất trước đó.
        Font font = g.getFont();

        // Each pass draws one line starting at startPos; endPos is not reset here, so the inner
        // scan resumes where the previous line ended.
        while (text != null && text.length() > 0 && startPos < text.length()) {
            int currentPos = startPos;

            while (endPos < text.length()) {
                // Remembers the previous break point, which becomes the line end if adding the
                // next word would overflow.
                lastSpace = endPos;
                endPos = text.indexOf(' ', currentPos);

                if (endPos == -1) {
                    endPos = text.length(); /* Gán endPos bằng độ dài văn bản nếu không tìm thấy
                     khoảng  trắng (dấu cách).*/
                }
                // Kiểm tra nếu có dấu xuống dòng hoặc khoảng trắng trong chuỗi từ startPos đến endPos.
                int newlineIndex = text.substring(startPos, endPos).indexOf('\n');
                // A space inside the span means it already holds a complete earlier word, so an
                // overflowing span can fall back to lastSpace; with no space, the first word alone
                // is too wide.
                int spaceIndex = text.substring(startPos, endPos).indexOf(' ');

                if (newlineIndex != -1) {
                    endPos = startPos + newlineIndex;// Nếu có dấu xuống dòng, điều chỉnh endPos đến dấu xuống dòng.
                    textWidth = font.substringWidth(text, startPos, endPos - startPos);

                    // If the text before the newline is still too wide, the line ends at the
                    // previous break and the rest is left for the next pass.
                    if (textWidth > width) {
                        endPos = lastSpace;/* Nếu chiều rộng văn bản vượt quá, quay lại
                         vị trí ngắt trước đó.*/
                    }//Thoát khỏi vòng lặp bên trong
                    break;
                }
                //Tính chiều rộng của văn bản từ startPos đến endPos.
                textWidth = font.substringWidth(text, startPos, endPos - startPos);

                if (textWidth > width) { // Nếu chiều rộng vượt quá chiều rộng quy định:
                    if (spaceIndex != -1) {
                        endPos = lastSpace;
                        break;
                    }

                    int charCount;
                    // Grows the prefix one character at a time until its width reaches the limit,
                    // then steps back by one; if 5 characters first reach the width, 4 are drawn.
                    for (charCount = 1; font.substringWidth(text, startPos, charCount) < width; ++charCount);

                    endPos = startPos + charCount - 1;
                    if (anchor == (Graphics.HCENTER | Graphics.VCENTER) || anchor == Graphics.HCENTER) {// Căn giữa dòng
                        g.drawSubstring(text, startPos, endPos - startPos,
                                x + (width - font.substringWidth(text, startPos, endPos - startPos) >> 1),
                                y, Graphics.TOP | Graphics.LEFT);
                        anchor = Graphics.HCENTER | Graphics.VCENTER;
                    } else {
                        g.drawSubstring(text, startPos, endPos - startPos, x, y, anchor);
                    }
                    y += font.getHeight();
                    // The broken-off piece is drawn immediately and scanning continues from its
                    // end, so one long word can produce several lines within a single outer pass.
                    startPos = endPos;
                    currentPos = startPos;
                    // Nếu không có khoảng trắng: Chia từ thành từng ký tự.
                    // Di chuyển đến dòng mới nếu cần.

                } else {// Nếu chiều rộng nhỏ hơn hoặc bằng chiều rộng quy định: Tiếp tục kiểm tra khoảng trắng tiếp theo.
                    // The word fits, so the next search starts just after this space and tries to
                    // add one more word.
                    currentPos = endPos + 1;
                }
            }

            if (anchor == (Graphics.HCENTER | Graphics.VCENTER) || anchor == Graphics.HCENTER) // Căn giữa dòng
            {
                g.drawSubstring(text, startPos, endPos - startPos,
                        x + (width - font.substringWidth(text, startPos, endPos - startPos) >> 1),
                        y, Graphics.TOP | Graphics.LEFT);
                anchor = Graphics.HCENTER | Graphics.VCENTER;
            } else {
                g.drawSubstring(text, startPos, endPos - startPos, x, y, anchor);
            }

            // Skips the space or newline that ended the line.
            startPos = endPos + 1;
            y += font.getHeight();

            // Stops once the next line would begin below the clip area, since nothing after it
            // would be visible.
            if (y > clipTop + clipHeight) {
                break;
            }
        }
    }

    /**
     * Repeats the walk done by drawWrappedText without drawing anything and returns the number of
     * lines as a byte; the result is 0 for null or empty text.
     */
    public static byte countLines(String text, Font font, int width) {
        int startPos = 0;
        int endPos = 0;

        byte lineCount;
        for (lineCount = 0; text != null && text.length() > 0 && startPos < text.length(); ++lineCount) {
            int currentPos = startPos;

            while (endPos < text.length()) {
                int lastSpace = endPos;
                endPos = text.indexOf(' ', currentPos);

                if (endPos == -1) {
                    endPos = text.length();
                }

                int newlineIndex = text.substring(startPos, endPos).indexOf('\n');
                int spaceIndex = text.substring(startPos, endPos).indexOf(' ');

                if (newlineIndex != -1) {
                    endPos = startPos + newlineIndex;
                    int textWidth = font.substringWidth(text, startPos, endPos - startPos);

                    if (textWidth > width) {
                        endPos = lastSpace;
                    }
                    break;
                }

                int textWidth = font.substringWidth(text, startPos, endPos - startPos);

                if (textWidth > width) {
                    if (spaceIndex != -1) {
                        endPos = lastSpace;
                        break;
                    }
                    // Từ dài hơn chiều rộng: ngắt theo ký tự và tính thêm một dòng
                    ++lineCount;
                    int j;
                    for (j = 1; font.substringWidth(text, startPos, j) < width; ++j);

                    endPos = startPos + j - 1;
                    startPos = endPos;
                    currentPos = endPos;
                } else {
                    currentPos = endPos + 1;
                }
            }

            startPos = endPos + 1;
        }

        return lineCount;
    }
}
