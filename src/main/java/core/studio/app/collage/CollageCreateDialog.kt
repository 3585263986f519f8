/*
 * Builds a collage out of slanted vertical strips and returns it as a single bitmap. Each entry of
 * LAYOUTS is a list of cut lines. clips turns each neighbouring pair of cuts into a four-corner
 * clip in view pixels, and chooseLayout installs those clips in the CollageView. A double-tap
 * starts the gallery with REQUEST_IMAGE. The hosting activity must pass the result on to
 * onImageResult, which decodes the image into the tapped clip. layoutIndex is remembered so that a
 * change of size rebuilds the layout currently shown.
 */
package core.studio.app.collage

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.example.collageview.Collage
import com.example.collageview.CollageView
import com.velnonor.video_thumbnail_maker.R
import core.studio.app.CollageListener
import core.util.common.AppUtils

/**
 * Builds a collage background: pick a layout, double-tap a clip to fill it from the gallery (the
 * result comes back through the activity to onImageResult), then Done hands the collage image to
 * the listener.
 */
class CollageCreateDialog(private val activity: Activity) : Dialog(activity) {

    /**
     * Worked example for clips: layout 2 on a 1000 by 500 view has the cuts (0,0), (0.6,0.4) and
     * (1,1). These give two clips: (0,0), (600,0), (400,500), (0,500) and (600,0), (1000,0),
     * (1000,500), (400,500). n cut lines always give n - 1 clips, with corners in the order
     * top-left, top-right, bottom-right, bottom-left. An index past the end of the list throws.
     */
    companion object {
        /**
         * The request code for the gallery pick; onImageResult ignores results that carry any
         * other code.
         */
        const val REQUEST_IMAGE = 11111

        /** Each layout as its cut lines, from the left edge to the right: (top x, bottom x) in widths. */
        private val LAYOUTS = listOf(
            listOf(0f to 0f, 0.5f to 0.5f, 1f to 1f),
            listOf(0f to 0f, 1 / 3f to 1 / 3f, 2 / 3f to 2 / 3f, 1f to 1f),
            listOf(0f to 0f, 0.6f to 0.4f, 1f to 1f)
        )

        /** The clips of layout index for a view of width by height pixels. */
        fun clips(index: Int, width: Float, height: Float): ArrayList<Collage> =
            LAYOUTS[index].zipWithNext { (top1, bottom1), (top2, bottom2) ->
                Collage(listOf(
                    PointF(top1 * width, 0f), PointF(top2 * width, 0f),
                    PointF(bottom2 * width, height), PointF(bottom1 * width, height)
                ))
            }.toCollection(ArrayList())
    }

    /**
     * Set in onCreate, so chooseLayout and onImageResult must not run before the dialog has been
     * created.
     */
    private lateinit var collageView: CollageView
    private var listener: CollageListener? = null
    /**
     * Which LAYOUTS entry is shown. It starts at 0, the two-strip layout, and is reused when the
     * view is resized.
     */
    private var layoutIndex = 0

    fun setCollageListener(listener: CollageListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collage)
        // The dialog takes the full width so the strips have room, and its height follows the
        // content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        collageView = findViewById(R.id.collageView)
        collageView.setOnStickerOperationListener(object : CollageView.OnStickerOperationListener {
            override fun onStickerDoubleTap() = AppUtils.pickImage(activity, REQUEST_IMAGE)
        })
        // The clips are laid out in view pixels, so they are made again whenever the size changes.
        collageView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                // Posted so that chooseLayout runs after the current layout pass rather than
                // inside it.
                view.post { chooseLayout(layoutIndex) }
            }
        }
        findViewById<View>(R.id.btnCollageTwo).setOnClickListener { chooseLayout(0) }
        findViewById<View>(R.id.btnCollageThree).setOnClickListener { chooseLayout(1) }
        findViewById<View>(R.id.btnCollageDiagonal).setOnClickListener { chooseLayout(2) }
        findViewById<View>(R.id.btnCollageDone).setOnClickListener {
            // With no listener set, the hand-off is skipped, but the dialog still closes.
            listener?.onCollageCreated(collageView.getBitmap())
            dismiss()
        }
    }

    private fun chooseLayout(index: Int) {
        layoutIndex = index
        // The clips take the view's current pixel size, so they match the screen only once the
        // view has been laid out.
        collageView.setCollage(clips(index, collageView.width.toFloat(), collageView.height.toFloat()))
    }

    /** Puts the picked image into the clip that was double-tapped. */
    fun onImageResult(requestCode: Int, intent: Intent) {
        if (requestCode == REQUEST_IMAGE) {
            // The result must carry the picked URI. use closes the stream once decoding is done.
            val bitmap = activity.contentResolver.openInputStream(intent.data!!).use { BitmapFactory.decodeStream(it) }
            collageView.setClipImage(bitmap)
        }
    }
}
