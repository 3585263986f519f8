/*
 * Keeps two stacks of entries: undo pops the newest entry, applies its undo values and pushes it
 * onto the redo stack, and redo does the same in reverse with the redo values. apply writes those
 * values straight into canvasView.stickers or into the TextSticker at the entry's index, then
 * invalidates the view. Values are cast by position, so a caller must pass them in the order and
 * types CommandType gives.
 */
package library.sticker.core.model.command

import android.graphics.Color
import android.text.Layout
import android.text.TextPaint
import com.velnonor.libraries.sticker.CanvasView
import library.sticker.core.model.Sticker
import library.sticker.core.model.TextSticker

/**
 * The canvas's undo and redo history. Each entry names the sticker by its index in
 * canvasView.stickers and holds the values to apply for undo and for redo; a new entry clears
 * the redo side.
 */
class CommandTool(private val canvasView: CanvasView) {

    private class Command(
        val index: Int,
        val type: CommandType,
        val undoValues: List<Any>,
        val redoValues: List<Any>,
        /** The sticker a DELETE entry takes off and puts back. */
        val sticker: Sticker?
    )

    private val undoStack = ArrayList<Command>()
    private val redoStack = ArrayList<Command>()

    fun addCommand(index: Int, type: CommandType, undoValues: ArrayList<Any>, redoValues: ArrayList<Any>) {
        /**
         * The sticker object is captured when the entry is recorded, so for DELETE the index must
         * still point at it then; later undo and redo remove and reinsert that same object.
         */
        val sticker = if (type == CommandType.DELETE) canvasView.stickers[index] else null
        undoStack.add(Command(index, type, undoValues, redoValues, sticker))
        redoStack.clear()
    }

    fun isUndoEmpty(): Boolean = undoStack.isEmpty()

    fun canRedo(): Boolean = redoStack.isNotEmpty()

    fun undo() {
        val command = undoStack.removeLastOrNull() ?: return
        apply(command, command.undoValues)
        redoStack.add(command)
    }

    fun redo() {
        val command = redoStack.removeLastOrNull() ?: return
        apply(command, command.redoValues)
        undoStack.add(command)
    }

    private fun apply(command: Command, values: List<Any>) {
        val stickers = canvasView.stickers
        // Lazy, so the cast to TextSticker only happens for the text cases and a DELETE, TRS or
        // SWAP entry on any other sticker never casts.
        val text by lazy { stickers[command.index] as TextSticker }
        when (command.type) {
            CommandType.DELETE -> {
                val sticker = command.sticker!!
                if (values[0] as Boolean) {
                    stickers.remove(sticker)
                    // Taking off the current sticker also clears the selection.
                    if (canvasView.getCurrentSticker() === sticker) canvasView.setCurrentSticker(null)
                } else {
                    stickers.add(command.index, sticker)
                }
            }
            CommandType.TRS -> stickers[command.index].matrix.setValues(values[0] as FloatArray)
            // removeAt returns the sticker it takes out and add puts it at the second index:
            // values [0, 1] on [a, b] give [b, a], and [1, 0] turns it back.
            CommandType.SWAP -> stickers.add(values[1] as Int, stickers.removeAt(values[0] as Int))
            CommandType.TEXT_AND_INNER_PAINT -> {
                // Paint.set copies every attribute into the sticker's existing paints rather than
                // replacing them.
                text.textPaint.set(values[0] as TextPaint)
                text.innerPaint.set(values[1] as TextPaint)
            }
            CommandType.TEXT_ALIGNMENT -> {
                text.alignmentSet = values[0] as Boolean
                text.alignment = values[1] as Layout.Alignment
            }
            CommandType.TEXT_BOLD -> {
                text.textPaint.isFakeBoldText = values[0] as Boolean
                text.innerPaint.isFakeBoldText = values[0] as Boolean
            }
            CommandType.TEXT_ITALIC -> {
                text.textPaint.textSkewX = values[0] as Float
                text.innerPaint.textSkewX = values[0] as Float
            }
            CommandType.TEXT_BG -> {
                text.backgroundMode = if (values[0] as Int == Color.TRANSPARENT) 0 else 1
                text.backgroundPaint!!.color = values[0] as Int
            }
            CommandType.REPLACE_TEXT -> text.updateText(values[0] as String)
        }
        canvasView.invalidate()
    }
}
