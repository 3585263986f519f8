package library.sticker.core.model.command

/** What an undo entry changed; the values it holds are listed for each. */
enum class CommandType {
    /** [Boolean]: true takes the sticker off the canvas, false puts it back. */
    DELETE,
    /** [FloatArray]: the 9 values of the sticker's matrix. */
    TRS,
    /** [Int, Int]: the sticker at the first index moves to the second. */
    SWAP,
    /** [TextPaint, TextPaint]: textPaint and innerPaint. */
    TEXT_AND_INNER_PAINT,
    /** [Boolean, Layout.Alignment]: alignmentSet and alignment. */
    TEXT_ALIGNMENT,
    /** [Boolean]: fake bold on both paints. */
    TEXT_BOLD,
    /** [Float]: text skew on both paints. */
    TEXT_ITALIC,
    /** [Int]: the background colour, transparent for none. */
    TEXT_BG,
    /** [String]: the text. */
    REPLACE_TEXT
}
