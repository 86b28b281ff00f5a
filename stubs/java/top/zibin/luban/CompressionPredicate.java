// Stand-in for top.zibin:Luban (not served by any registry): only what this app calls.
package top.zibin.luban;

/**
 * Decides per path whether an image is compressed; false hands the original file back.
 */
public interface CompressionPredicate {

    boolean apply(String path);
}
