import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Build tool: makes the resource packs /RP<n>.rp from the text sources RP<n>.txt beside it,
 * in the format that ResourcePack.readHeader reads. Run by the build:
 * java Packer.java SOURCE_DIR OUTPUT_DIR
 *
 * A source has one entry a line, in entry order ('#' starts a comment):
 *   png W H COLOR [X Y W H COLOR]...
 *                     a placeholder image of one flat colour, with flat rectangles on it;
 *                     COLOR is RRGGBB, or AARRGGBB for a see-through one
 *   wav MS            a silent clip
 *   strings FILE      a string table: one string a line, "\n" stands for a line break
 *   bank FILE         a question bank: one row a line, 7 columns split by '|'
 *   data TOKENS       bytes: bN (8 bits), sN (16 bits, low byte first), SN (16 bits), iN (32 bits);
 *                     "data @FILE" reads the tokens from FILE
 *   fill              a filler entry for an id that is not used
 */
public class Packer {

    public static void main(String[] args) throws IOException {
        File source = new File(args[0]);
        File output = new File(args[1]);
        output.mkdirs();
        for (File file : source.listFiles()) {
            String name = file.getName();
            if (name.matches("RP\\d+\\.txt")) {
                List<byte[]> entries = new ArrayList<>();
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    line = line.replaceAll("#.*", "").trim();
                    if (!line.isEmpty()) {
                        entries.add(entry(source, line.split("\\s+")));
                    }
                }
                Files.write(new File(output, name.replace(".txt", ".rp")).toPath(), pack(entries));
            }
        }
    }

    /** u8 mode (1: sizes of 4 bytes), u16 count, the sizes, a flag byte each, s32 data length, the data */
    static byte[] pack(List<byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeChar(entries.size());
        int total = 0;
        for (byte[] entry : entries) {
            out.writeInt(entry.length);
            total += entry.length;
        }
        out.write(new byte[entries.size()]);
        out.writeInt(total);
        for (byte[] entry : entries) {
            out.write(entry);
        }
        return bytes.toByteArray();
    }

    static void fill(java.awt.Graphics2D g, String color, int x, int y, int w, int h) {
        g.setColor(new Color((int) Long.parseLong(color.length() == 6 ? "ff" + color : color, 16), true));
        g.fillRect(x, y, w, h);
    }

    static byte[] entry(File dir, String[] words) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        switch (words[0]) {
            case "png":
                BufferedImage image = new BufferedImage(Integer.parseInt(words[1]), Integer.parseInt(words[2]), BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setComposite(java.awt.AlphaComposite.Src);
                fill(g, words[3], 0, 0, image.getWidth(), image.getHeight());
                for (int i = 4; i + 4 < words.length; i += 5) {
                    fill(g, words[i + 4], Integer.parseInt(words[i]), Integer.parseInt(words[i + 1]), Integer.parseInt(words[i + 2]), Integer.parseInt(words[i + 3]));
                }
                g.dispose();
                ImageIO.write(image, "png", out);
                break;
            case "wav":
                int samples = 8000 * Integer.parseInt(words[1]) / 1000;
                out.writeBytes("RIFF");
                out.writeInt(Integer.reverseBytes(36 + samples));
                out.writeBytes("WAVEfmt ");
                out.writeInt(Integer.reverseBytes(16));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeInt(Integer.reverseBytes(8000));
                out.writeInt(Integer.reverseBytes(8000));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeShort(Short.reverseBytes((short) 8));
                out.writeBytes("data");
                out.writeInt(Integer.reverseBytes(samples));
                for (int i = 0; i < samples; i++) {
                    out.writeByte(128);
                }
                break;
            case "strings":
                List<String> strings = Files.readAllLines(new File(dir, words[1]).toPath(), StandardCharsets.UTF_8);
                out.writeShort(strings.size());
                for (String text : strings) {
                    out.writeUTF(text.replace("\\n", "\n"));
                }
                break;
            case "bank":
                List<String> rows = new ArrayList<>();
                for (String row : Files.readAllLines(new File(dir, words[1]).toPath(), StandardCharsets.UTF_8)) {
                    if (!row.trim().isEmpty() && !row.startsWith("#")) {
                        rows.add(row);
                    }
                }
                out.writeInt(rows.size());
                out.writeInt(7);
                for (String row : rows) {
                    String[] cells = row.split("\\|", -1);
                    if (cells.length != 7) {
                        throw new IOException("a row needs 7 columns: " + row);
                    }
                    for (String cell : cells) {
                        byte[] text = cell.trim().getBytes(StandardCharsets.US_ASCII);
                        out.writeInt(1);
                        out.writeInt(text.length);
                        out.write(text);
                    }
                }
                break;
            case "data":
                String tokens = String.join(" ", words).substring(4);
                if (words.length == 2 && words[1].startsWith("@")) {
                    tokens = Files.readString(new File(dir, words[1].substring(1)).toPath()).replaceAll("#.*", "");
                }
                for (String token : tokens.trim().split("\\s+")) {
                    int value = Integer.decode(token.substring(1));
                    switch (token.charAt(0)) {
                        case 'b': out.writeByte(value); break;
                        case 's': out.writeShort(Short.reverseBytes((short) value)); break;
                        case 'S': out.writeShort(value); break;
                        case 'i': out.writeInt(value); break;
                        default: throw new IOException("unknown token " + token);
                    }
                }
                break;
            case "fill":
                out.writeByte(0);
                break;
            default:
                throw new IOException("unknown entry " + words[0]);
        }
        return bytes.toByteArray();
    }
}
