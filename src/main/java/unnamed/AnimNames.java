/*
 * Holds the image file names that Sprite entries point to through imageIds. The position in the
 * array is the index, so inserting or reordering names changes which image every sprite draws.
 */
package unnamed;

public final class AnimNames {

    /**
     * Images of the /a.bin animations, indexed by Sprite.imageIds. Names have no leading "/" and
     * are read from the file of the same name ending in .dat instead of .png.
     */
    public static final String[] names = new String[] {
        "hero.png",
        "fruit0.png",
        "fruit1.png",
        "fruit2.png",
        "fruit3.png",
        "fruit4.png",
        "fruit5.png",
        "fruit6.png",
        "fruit7.png",
        "fruit8.png",
        "box.png",
        "item.png",
        "bird.png",
        "score.png",
        "goal.png",
        "loading.png"
    };
}
