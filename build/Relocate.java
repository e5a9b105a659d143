// Rewrites pre-AndroidX class references (android/support/...) to their AndroidX names in the constant pool
// of every .class file under the given directories, in place. Used by android-res.sh for the AARs that
// were built against the old support library (material-dialogs 0.9.6.0, materialprogressbar 1.4.2).
// Run: java build/Relocate.java <dir>...
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class Relocate {
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/content/res/ResourcesCompat", "androidx/core/content/res/ResourcesCompat"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat"},
        {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
        {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
        {"android/support/v4/view/animation/PathInterpolatorCompat", "androidx/core/view/animation/PathInterpolatorCompat"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/AppCompatEditText", "androidx/appcompat/widget/AppCompatEditText"},
        {"android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"},
    };

    /**
     * Collects each directory's .class paths into a list, and the walk stream is closed by
     * try-with-resources, before any file is rewritten. It then counts the files that rewrite
     * reports as changed and prints the total.
     */
    public static void main(String[] args) throws IOException {
        int changed = 0;
        for (String dir : args) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(Paths.get(dir))) {
                files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path p : files) if (rewrite(p)) changed++;
        }
        System.out.println("Relocate: " + changed + " classes rewritten to AndroidX names");
    }

    /**
     * Strings without the old prefix return at once. Otherwise every mapping is applied, and any
     * leftover old prefix throws, which stops the run instead of writing a class that is only
     * partly renamed. For example, "(Landroid/support/v4/content/ContextCompat;)V" becomes
     * "(Landroidx/core/content/ContextCompat;)V".
     */
    static String map(String s) {
        if (!s.contains("android/support/")) return s;
        for (String[] m : MAP) s = s.replace(m[0], m[1]);
        if (s.contains("android/support/")) throw new IllegalStateException("no AndroidX name for: " + s);
        return s;
    }

    /**
     * Re-encodes the constant pool entry by entry, and only UTF8 entries can change. Every entry
     * keeps its slot, so the index-based references in the rest of the file stay valid. When no
     * string changed, it returns false and leaves the file untouched. The extra 256 bytes of
     * buffer allow for names that grow.
     */
    static boolean rewrite(Path p) throws IOException {
        byte[] in = Files.readAllBytes(p);
        DataInputStream r = new DataInputStream(new ByteArrayInputStream(in));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(in.length + 256);
        DataOutputStream w = new DataOutputStream(buf);
        w.writeInt(r.readInt());      // magic
        w.writeInt(r.readInt());      // minor, major
        // constant_pool_count is one more than the number of slots, which are numbered from 1 to
        // count-1, so the loop starts at 1.
        int count = r.readUnsignedShort();
        w.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = r.readUnsignedByte();
            w.writeByte(tag);
            switch (tag) {
                case 1: {
                    // readUTF and writeUTF use the same 2-byte length and modified UTF-8 as class
                    // files, so unchanged strings round-trip. writeUTF throws if a mapped string
                    // exceeds 65535 encoded bytes.
                    String s = r.readUTF(), t = map(s);
                    changed |= !s.equals(t);
                    w.writeUTF(t);
                    break;
                }
                // These tags carry a single 2-byte index.
                case 7: case 8: case 16: case 19: case 20: w.writeShort(r.readUnsignedShort()); break;
                // A method handle is a 1-byte kind followed by a 2-byte index.
                case 15: w.writeByte(r.readUnsignedByte()); w.writeShort(r.readUnsignedShort()); break;
                // These tags carry four bytes: an int or float value, or two 2-byte indices.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: w.writeInt(r.readInt()); break;
                // Long and double take 8 bytes and fill two pool slots, so i is advanced once more
                // to skip the unused slot.
                case 5: case 6: w.writeLong(r.readLong()); i++; break;
                // The size of an unknown entry cannot be known, so the run stops rather than
                // misread the rest of the pool.
                default: throw new IOException(p + ": constant pool tag " + tag);
            }
        }
        if (!changed) return false;
        // Everything after the pool (flags, fields, methods, attributes) is copied byte for byte.
        r.transferTo(w);
        w.flush();
        Files.write(p, buf.toByteArray());
        return true;
    }
}
