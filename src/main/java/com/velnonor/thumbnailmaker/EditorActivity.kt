/*
 * Runs a thumbnail editor screen built around a CanvasView of stickers. A title bar drives undo,
 * redo, save, share and a layer list, a bottom bar of tool buttons swaps tool fragments into a
 * panel, and two floating buttons zoom the canvas. New stickers come from the text dialog, the
 * sticker picker and cropped gallery images, and each goes through addSticker, which centres it,
 * records history and refreshes the layer list. Gallery picks set pendingType and go to UCrop
 * through startCrop; the cropped result returns to onActivityResult and is routed by the current
 * mode. The mode, selectedSticker and lastStickerIndex fields are shared by panel switching,
 * canvas callbacks and the text dialog, and every lateinit field is assigned in onCreate, which
 * the other methods rely on.
 */
package com.velnonor.thumbnailmaker

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Layout
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velnonor.libraries.sticker.CanvasView
import com.velnonor.video_thumbnail_maker.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import core.studio.app.BitmapLoadTarget
import core.studio.app.CollageButtonListener
import core.studio.app.CollageListener
import core.studio.app.LayerItemListener
import core.studio.app.SaveButtonListener
import core.studio.app.collage.CollageCreateDialog
import core.studio.app.dialog.ExitDialog
import core.studio.app.layer.LayerAdapter
import core.studio.app.tabs.background.BackgroundFragment
import core.studio.app.tabs.effect.EffectFragment
import core.studio.app.tabs.effect.EffectListener
import core.studio.app.tabs.image.ImageFragment
import core.studio.app.tabs.sticker.StickerFragment
import core.studio.app.tabs.sticker.picker.StickerListDialog
import core.studio.app.tabs.sticker.picker.listener.OnStickerPickedListener
import core.studio.app.tabs.text.EditTextDialog
import core.studio.app.tabs.text.TextFragment
import core.util.common.AppUtils
import java.io.File
import java.util.Calendar
import library.sticker.core.model.DrawableSticker
import library.sticker.core.model.Sticker
import library.sticker.core.model.TextSticker
import library.sticker.core.model.command.CommandType
import kotlin.math.max
import kotlin.math.min

/**
 * As the OnStickerPickedListener it receives picked drawables in onStickerPicked, and as the
 * EffectListener it receives effect choices and opacity changes; its companion Zoom holds zoom and
 * toolbar-tint helpers that take the activity as an argument.
 */
class EditorActivity : AppCompatActivity(), OnStickerPickedListener, EffectListener {

    private val mainHandler = Handler(Looper.getMainLooper())

    private lateinit var layerLayout: ConstraintLayout
    private lateinit var layerRecyclerView: RecyclerView
    private lateinit var layerAdapter: LayerAdapter

    lateinit var bottomMainLayout: HorizontalScrollView
    private lateinit var bottomTabLayout: FrameLayout
    private lateinit var btnBGCollage: TextView
    private lateinit var btnText: TextView
    private lateinit var btnSticker: TextView
    private lateinit var btnImage: TextView
    private lateinit var btnEffect: TextView
    private lateinit var btnBackground: TextView
    private lateinit var canvasView: CanvasView

    private lateinit var btnBack: ImageView
    private lateinit var btnLayer: ImageView
    private lateinit var btnUndo: ImageView
    private lateinit var btnRedo: ImageView
    private lateinit var btnSave: ImageView
    private lateinit var btnShare: ImageView

    private lateinit var zoomInButton: FloatingActionButton
    private lateinit var zoomOutButton: FloatingActionButton
    /**
     * Zoom as a percentage, set as canvasView.scale; 100 is the starting value.
     */
    private var zoomScale = 100

    private lateinit var stickerListDialog: StickerListDialog
    private lateinit var collageCreateDialog: CollageCreateDialog
    private lateinit var editTextDialog: EditTextDialog
    /**
     * Set only when a TextSticker is double-tapped; the text dialog's submit reads and clears it,
     * so a non-null value means the next submission edits that sticker instead of adding a new
     * one.
     */
    private var selectedSticker: Sticker? = null

    private enum class EditorMode {
        NONE, MAIN, BG_COLLAGE, TEXT, STICKER, IMAGE, EFFECT, BACKGROUND
    }

    /**
     * Starts at MAIN and changes only in switchPanel; onActivityResult uses it to decide whether a
     * cropped image becomes the background or a new sticker, and onDeselected uses it to skip a
     * needless switch back to MAIN.
     */
    private var mode = EditorMode.MAIN

    /**
     * Canvas index of the sticker last handled in onStickerSelected, -1 before any selection; it
     * lets a repeat selection of the same sticker keep its open panel instead of rebuilding the
     * fragment.
     */
    private var lastStickerIndex = -1

    /**
     * Name of the cache file UCrop writes to, rebuilt from the current time on each startCrop
     * call.
     */
    private var cropFileName: String? = null

    private var pendingType: String = "" // "background" or "image"

    /**
     * Adds a sticker to the canvas, centres it in the view, records the addition in the command
     * history, selects it and refreshes the layer list.
     */
    fun addSticker(sticker: Sticker) {
        // The sticker must be appended before the history entry below, because that entry uses
        // stickers.size - 1 as the new sticker's index.
        canvasView.stickers.add(sticker)

        // Size used for centring: text stickers report their measured text bounds, drawable
        // stickers their own width and height, and any other kind counts as zero, so its top-left
        // corner lands on the centre point.
        val (w, h) = when (sticker) {
            is TextSticker -> {
                val origin = sticker.measureTextBounds()
                origin.first.toFloat() to origin.second.toFloat()
            }
            is DrawableSticker -> sticker.getStickerWidth() to sticker.getStickerHeight()
            else -> 0f to 0f
        }

        if (sticker is TextSticker) {
            sticker.setOrientation(0)
        }

        // The centre point is half the canvas size divided by the current scale; subtracting half
        // the sticker's size puts the sticker's middle there. The values are also stored in
        // canvasView.offsetX and offsetY.
        val tx = (canvasView.width / canvasView.scale / 2f) - (w / 2f)
        val ty = (canvasView.height / canvasView.scale / 2f) - (h / 2f)

        canvasView.offsetX = tx
        canvasView.offsetY = ty

        // postTranslate adds this shift on top of whatever transform the sticker matrix already
        // holds.
        sticker.matrix.postTranslate(
            canvasView.offsetX,
            canvasView.offsetY
        )

        // record a basic add
        canvasView.commandTool.addCommand(
            canvasView.stickers.size - 1,
            CommandType.DELETE,
            arrayListOf(true),
            arrayListOf(false)
        )

        // Selection happens after the history entry, and the text colour defaults below run once
        // the new sticker is current.
        canvasView.setCurrentSticker(sticker)
        canvasView.invalidate()

        if (sticker is TextSticker) {
            // New text stickers start with a black fill and a grey stroke, applied through the
            // canvas text setters.
            setTextColor(Color.BLACK)
            setTextStrokeColor(Color.GRAY)
        }
        // The layer list is handed the full sticker list so it matches the canvas after the
        // addition.
        layerAdapter.updateStickers(canvasView.stickers)
    }


    /**
     * Shows either the main tool bar or one tool fragment in the bottom panel and records q as the
     * current mode. For MAIN the fragment is ignored and the bar slides up only if it was hidden;
     * for any other mode the fragment must be non-null, or the !! throws.
     */
    private fun switchPanel(fragment: Fragment?, q: EditorMode) {
        if (q == EditorMode.MAIN) {
            if (bottomMainLayout.visibility != View.VISIBLE) {
                bottomMainLayout.startAnimation(AppUtils.slideUpAnimation(this))
                bottomTabLayout.visibility = View.GONE
                bottomMainLayout.visibility = View.VISIBLE
            }
        } else {
            // replace removes whichever tool fragment was already in the panel, so only one tool
            // panel is shown at a time.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_down, R.anim.slide_up)
                .replace(R.id.bottomTabLayout, fragment!!)
                .commit()
            bottomTabLayout.visibility = View.VISIBLE
            bottomMainLayout.visibility = View.GONE
        }
        mode = q
    }
    /**
     * Back-button handler. A sticker that is visible, editable and locked all at once keeps its
     * selection and the panel stays as it is. Otherwise a sticker that is visible, editable or
     * unlocked is deselected; one that is hidden, non-editable and locked stays selected, but the
     * panel still switches to MAIN.
     */
    fun closeSelection() {
        if (canvasView.getCurrentSticker() != null && canvasView.getCurrentSticker()!!.isVisible && canvasView.getCurrentSticker()!!.isEditable && canvasView.getCurrentSticker()!!.isLocked)
            return
        val sticker = canvasView.getCurrentSticker()
        if (sticker != null && (sticker.isVisible || sticker.isEditable || !sticker.isLocked)) {
            canvasView.setCurrentSticker(null)
            canvasView.invalidate()
        }
        switchPanel(null, EditorMode.MAIN)
    }

    /**
     * Handles results in one else-if chain: the two gallery pickers, UCrop, the collage picker and
     * the font picker. The UCrop error branch checks only the result code, so an error result is
     * caught there before the collage and font checks are reached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Image gallery
        if (requestCode == 123 && resultCode == -1 && intent != null) {
            // -1 in these checks is Activity.RESULT_OK; the returned data must carry a URI, or the
            // !! throws.
            val uri = intent.data!!
            // pendingType must be set before startCrop, which reads it to choose a fixed 16:9 crop
            // for backgrounds or a free-style crop for images.
            pendingType = "image"
            startCrop(uri)
        }

        // Background gallery
        else if (requestCode == 124 && resultCode == -1 && intent != null) {
            val uri = intent.data!!
            pendingType = "background"
            startCrop(uri)
        }

        else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && intent != null) {
            // This is the destination URI that startCrop passed to UCrop as EXTRA_OUTPUT_URI.
            val res = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
            if (res != null) {
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, res)
                // Routing uses the panel mode, not pendingType: a crop that returns while mode is
                // neither BACKGROUND nor IMAGE is decoded and then dropped.
                if (mode == EditorMode.BACKGROUND) {
                    canvasView.setBackgroundImage(bitmap)
                } else if (mode == EditorMode.IMAGE) {
                    // The cropped image becomes a DrawableSticker, and the sticker panel opens for
                    // it.
                    val sticker = DrawableSticker(BitmapDrawable(resources, bitmap))
                    addSticker(sticker)
                    switchPanel(StickerFragment(), EditorMode.STICKER)
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            val cropError = intent?.getSerializableExtra(UCrop.EXTRA_ERROR) as Throwable?
            Toast.makeText(this, "Crop failed: ${cropError?.message}", Toast.LENGTH_LONG).show()
        }

        // Collage image
        else if (requestCode == 11111 && resultCode == RESULT_OK && intent != null) {
            // Collage picks go straight to the collage dialog, which handles the returned data
            // itself.
            collageCreateDialog.onImageResult(requestCode, intent)
        }

        else if (requestCode == 122 && resultCode == RESULT_OK && intent != null) {
            // The font pick result is only logged; no font is applied here.
            val fontUri = intent.data!!
            AppUtils.log("Font Path: ${fontUri.path}")
        }
        AppUtils.log("Here")
    }

    /**
     * Binds every view and dialog field and wires all listeners. Click handlers that use fields
     * assigned further down, such as layerLayout, only run after this method returns.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_editor)

        // Title bar
        val titleBarLayout: ConstraintLayout = findViewById(R.id.titleBarLayout)
        btnBack = findViewById(R.id.btnBack)
        btnLayer = findViewById(R.id.btnLayer)
        val redoUndoLayer: LinearLayout = findViewById(R.id.redoUndoLayer)
        btnUndo = findViewById(R.id.btnUndo)
        btnRedo = findViewById(R.id.btnRedo)
        btnSave = findViewById(R.id.btnSave)
        btnShare = findViewById(R.id.btnShare)

        btnBack.setOnClickListener {
            closeSelection()
        }
        btnLayer.setOnClickListener {
            // Toggles the layer panel, then recolours the layer, undo and redo icons through
            // Zoom.refreshToolbarState.
            layerLayout.visibility = if (layerLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            Zoom.refreshToolbarState(this)
        }
        btnUndo.setOnClickListener {
            // After undo or redo, the layer list is rebuilt from the canvas so it reflects any
            // restored or removed stickers.
            canvasView.commandTool.undo()
            layerAdapter.updateStickers(canvasView.stickers)
        }
        btnRedo.setOnClickListener {
            canvasView.commandTool.redo()
            layerAdapter.updateStickers(canvasView.stickers)
        }
        btnSave.setOnClickListener(SaveButtonListener(this))
        btnShare.setOnClickListener {
            AppUtils.shareImage(this, canvasView.getBitmap())
        }

        // Dialogs
        editTextDialog = EditTextDialog(this)
        // With cancel disabled, a back press or an outside touch does not close the text dialog.
        editTextDialog.setCancelable(false)
        stickerListDialog = StickerListDialog(this)
        collageCreateDialog = CollageCreateDialog(this)

        // Bottom bars
        bottomTabLayout = findViewById(R.id.bottomTabLayout)
        bottomMainLayout = findViewById(R.id.bottomTabId)
        // Canvas
        canvasView = findViewById(R.id.custom_view)
        btnBGCollage = findViewById(R.id.btnBGCollage)
        btnText = findViewById(R.id.btnText)
        btnSticker = findViewById(R.id.btnSticker)
        btnImage = findViewById(R.id.btnImage)
        btnEffect = findViewById(R.id.btnEffect)
        btnBackground = findViewById(R.id.btnBackground)
        // Set initial resource
        val resource: String? = intent.getStringExtra("bmp_img")
        if (resource != null) {
            Glide.with(this).asBitmap().load(Uri.parse(resource)).into(BitmapLoadTarget(this))
        }

        // Collage dialog
        btnBGCollage.setOnClickListener(CollageButtonListener(this))

        collageCreateDialog.setCollageListener(CollageListener(this))

        // Text
        btnText.setOnClickListener {
            // Submitting from here adds a new text sticker, unless selectedSticker still holds one
            // from an earlier double-tap.
            getEditTextDialog(this).show()
        }

        // Sticker
        btnSticker.setOnClickListener {
            stickerListDialog.show()
        }

        // Image
        btnImage.setOnClickListener {
            // Each tool button creates a fresh fragment and moves to that tool's mode.
            switchPanel(ImageFragment(), EditorMode.IMAGE)
        }

        // Effect
        btnEffect.setOnClickListener {
            // The effect fragment gets this activity as its EffectListener.
            switchPanel(EffectFragment(this), EditorMode.EFFECT)
        }

        // Background
        btnBackground.setOnClickListener {
            switchPanel(BackgroundFragment(), EditorMode.BACKGROUND)
        }

        //Layer Dialog
        layerLayout = findViewById(R.id.layerLayout)
        layerRecyclerView = findViewById(R.id.layerRecyclerView)
        layerAdapter = LayerAdapter(this)
        layerRecyclerView.adapter = layerAdapter
        // The layer panel starts hidden; btnLayer toggles it.
        layerLayout.visibility = View.GONE
        layerAdapter.setClickListener(LayerItemListener(this))

        //Zoom buttons
        zoomInButton = findViewById(R.id.zoomInId)
        zoomOutButton = findViewById(R.id.zoomOutId)
        // Each tap moves the zoom one 10-point step, kept within 50 to 200.
        zoomInButton.setOnClickListener {
            zoomIn(this)
        }
        zoomOutButton.setOnClickListener {
            zoomOut(this)
        }
        // Long presses are consumed and do nothing.
        zoomInButton.setOnLongClickListener{ true }
        zoomOutButton.setOnLongClickListener{ true }

        // Interaction
        canvasView.setOnStickerOperationListener(object : CanvasView.StickerOperationListener {
            // Refreshes the layer list first, then closes any open tool panel; the mode check
            // avoids re-running the main bar switch when already on MAIN.
            override fun onDeselected() {
                // The close icon takes the selected sticker off the canvas before deselecting.
                layerAdapter.updateStickers(canvasView.stickers)
                if (mode != EditorMode.MAIN) {
                    switchPanel(null, EditorMode.MAIN)
                }
            }
            override fun onStickerDoubleTapped(sticker: Sticker) {
                // Only text stickers react: the dialog opens filled with the sticker's text and
                // the cursor at its end, and the sticker is kept in selectedSticker so that
                // submitting edits it.
                if (sticker is TextSticker) {
                    getEditTextDialog(this@EditorActivity).show()
                    getEditTextDialog(this@EditorActivity).editText.setText(sticker.text)
                    getEditTextDialog(this@EditorActivity).editText.setSelection(sticker.text.length)
                    selectedSticker = sticker
                }
            }
            override fun onStickerSelected(sticker: Sticker) {
                AppUtils.log("lastStTdx=$lastStickerIndex, cur=${getCanvas().currentStickerIndex()}")
                // The same sticker is selected again while a tool panel is open, so the panel is
                // kept. Example: tapping sticker 2 opens TextFragment and stores 2; tapping it
                // again returns here instead of replacing the fragment.
                if ((lastStickerIndex == getCanvas().currentStickerIndex()) && (bottomMainLayout.visibility != View.VISIBLE)) {
                    lastStickerIndex = getCanvas().currentStickerIndex()
                    return
                }
                var testFragment: Fragment? = null
                val editor: EditorMode
                // Sticker types other than text and drawable leave the panel unchanged.
                when (sticker) {
                    is TextSticker -> {
                        testFragment =
                            TextFragment()
                        editor = EditorMode.TEXT
                        switchPanel(testFragment, editor)
                    }
                    is DrawableSticker -> {
                        testFragment = StickerFragment()
                        editor = EditorMode.STICKER
                        switchPanel(testFragment, editor)
                    }
                }
                lastStickerIndex = getCanvas().currentStickerIndex()
            }
        })
        editTextDialog.setOnTextListener(object : EditTextDialog.OnTextListener {
            override fun onTextSubmitted(text: String) {
                // Copied to a local so the smart cast to TextSticker holds.
                val target = selectedSticker
                if (target is TextSticker) {
                    val sticker = target
                    // Cleared at once, so the next submission without a double-tap creates a new
                    // sticker.
                    selectedSticker = null
                    // get current text for undo
                    val oldText = sticker.text
                    // apply new
                    sticker.updateText(text)
                    // record edit
                    recordEdit(
                        getActiveId(), CommandType.REPLACE_TEXT,
                        arrayListOf<Any>(oldText), arrayListOf<Any>(text)
                    )
                    // redraw
                    getCanvas().invalidate()
                } else {
                    // new text sticker
                    val sticker = TextSticker(this@EditorActivity)
                    // The text is set before addSticker, so the measured text bounds are used for
                    // centring.
                    sticker.updateText(text)
                    addSticker(sticker)
                    switchPanel(TextFragment(), EditorMode.TEXT)
                }
            }
        })
    }

    /**
     * Companion named Zoom whose helpers act on the activity passed in; its private members are
     * reachable from the activity's own listeners.
     */
    companion object Zoom {
        /**
         * Flags value passed to hideSoftInputFromWindow in dispatchTouchEvent.
         */
        const val defaultFlag = 0

        private fun zoomIn(activity: EditorActivity) {
            // Example: 190 becomes 200 and the zoom-in button turns inactive, while another tap
            // keeps 200. Zooming in leaves room to zoom out, so the zoom-out button is reset to
            // white.
            activity.zoomScale = min(200, activity.zoomScale + 10)
            // The canvas receives the percentage value itself, not a fraction.
            activity.canvasView.scale = activity.zoomScale.toFloat()
            with (activity) {
                setButtonTint(zoomOutButton, R.color.white)
                setButtonTint(zoomInButton, if (activity.zoomScale >= 200) R.color.inactiveColor else R.color.white)
            }
        }
        private fun zoomOut(activity: EditorActivity) {
            // Mirror of zoomIn: steps down by 10 with a floor of 50, so 60 becomes 50 and greys
            // the zoom-out button.
            activity.zoomScale = max(50, activity.zoomScale - 10)
            activity.canvasView.scale = activity.zoomScale.toFloat()
            with (activity) {
                setButtonTint(zoomInButton, R.color.white)
                setButtonTint(zoomOutButton, if (zoomScale <= 50) R.color.inactiveColor else R.color.white)

            }
        }

        /**
         * Accessor used by the activity's listeners to reach the single text dialog created in
         * onCreate.
         */
        fun getEditTextDialog(activity: EditorActivity): EditTextDialog {
            return activity.editTextDialog
        }

        /**
         * Layer icon: inactive with no stickers, highlighted while the layer panel is open, white
         * otherwise. Undo greys out when its stack is empty, and redo is white only when canRedo
         * reports true.
         */
        private fun refreshToolbarState(activity: EditorActivity) {
            activity.setImageTint(activity.btnLayer, if (activity.canvasView.stickers.isEmpty())
                R.color.inactiveColor else if (activity.layerLayout.visibility == View.VISIBLE)
                R.color.activeColor else R.color.white)
            activity.setImageTint(activity.btnUndo, if (activity.canvasView.commandTool.isUndoEmpty())
                R.color.inactiveColor else R.color.white)
            activity.setImageTint(activity.btnRedo, if (activity.canvasView.commandTool.canRedo())
                R.color.white else R.color.inactiveColor)
        }

    }

    /**
     * Index the canvas reports for its current sticker; the text dialog uses it as the history
     * index for a text replacement.
     */
    fun getActiveId(): Int {
        return canvasView.currentStickerIndex()
    }

    /**
     * id is a colour resource resolved against this context, not a colour value.
     */
    private fun setButtonTint(button: FloatingActionButton, id: Int) {
        button.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, id))
    }

    private fun setImageTint(view: ImageView, id: Int) {
        val color = ContextCompat.getColor(this, id)
        // SRC_ATOP draws the colour only over the icon's existing pixels, so the icon's shape and
        // transparency stay while its colour changes.
        val mode = PorterDuff.Mode.SRC_ATOP
        view.colorFilter = PorterDuffColorFilter(color, mode)
    }

    // Record edits with getActiveId()
    fun recordEdit(index: Int,
                   tag: CommandType,
                   undoV: ArrayList<Any>,
                   redoV: ArrayList<Any>) {
        // Passes all four arguments unchanged to the canvas command tool.
        canvasView.commandTool.addCommand(index, tag, undoV, redoV)
    }

    fun getCanvas(): CanvasView {
        return canvasView
    }

    /**
     * The text style setters and getters below forward to the canvas; addSticker uses the two
     * colour setters for new text stickers.
     */
    fun setTextColor(colorCode: Int) {
        canvasView.setTextColor(colorCode)
    }

    fun setTextStrokeColor(colorCode: Int) {
        canvasView.setTextStrokeColor(colorCode)
    }

    fun getTextStrokeSize(): Float {
        return canvasView.textStrokeSize
    }

    fun setTextBackgroundColor(colorCode: Int) {
        canvasView.setTextBackgroundColor(colorCode)
    }

    fun getShadowHorizontal(): Float {
        return canvasView.shadowHorizontal
    }

    fun getShadowVertical(): Float {
        return canvasView.shadowVertical
    }

    fun getTextShadowOpacity(): Float {
        return canvasView.textShadowOpacity
    }

    fun getTextOpacity(): Int {
        return canvasView.textOpacity
    }

    fun getLineSpacing(): Float {
        return canvasView.lineSpacing
    }

    fun setAlignment(alignment: Layout.Alignment) {
        canvasView.setAlignment(alignment)
    }

    fun getTextAlignment(): Layout.Alignment? {
        return canvasView.getAlignment()
    }

    fun getLetterSpacing(): Float {
        return canvasView.letterSpacing
    }

    fun getWordSpacing(): Float {
        // Below Android 10 (Q), the canvas is not read and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return canvasView.wordSpacing
        }
        return 0f
    }

    fun getLayerLayout(): ConstraintLayout {
        return layerLayout
    }

    fun getLayerAdapter(): LayerAdapter {
        return layerAdapter
    }

    /**
     * Returns the dialog of the activity passed in, not of this instance.
     */
    fun getCollageDialog(activity: EditorActivity): CollageCreateDialog {
        return activity.collageCreateDialog
    }

    /**
     * The picked drawable becomes a sticker, the sticker panel opens, and the picker closes.
     */
    override fun onStickerPicked(drawable: Drawable) {
        // Add as a new drawable sticker

        val dsticker = DrawableSticker(drawable)
        with (dsticker) {
            addSticker(dsticker)
            switchPanel(StickerFragment(), EditorMode.STICKER)
            stickerListDialog.dismiss()
        }
    }

    /**
     * A back press closes an open tool panel first; only from the main bar does it ask to exit.
     */
    override fun onBackPressed() {
        if (bottomTabLayout.visibility == View.VISIBLE)
            switchPanel(null, EditorMode.MAIN)
        else
            ExitDialog(this).show()
    }

    /**
     * Starts UCrop for uri, with output going to a new timestamped cache file; the result returns
     * to onActivityResult under UCrop.REQUEST_CROP. pendingType must be set first, since it picks
     * the crop shape.
     */
    fun startCrop(uri: Uri?) {
        val calendar = Calendar.getInstance()
        cropFileName = calendar.timeInMillis.toString() + "_Crop" + ".null"
        val destUri = Uri.fromFile(File(cacheDir, cropFileName))
        val intent = Intent()
        val options = Bundle().apply {
            // The settings are filled into this local bundle, then copied into the bundle being
            // built with putAll.
            val options = Bundle()
            // Backgrounds are locked to 16:9, while images may be cropped to any shape.
            if (pendingType == "background") {
                options.putFloat(UCrop.EXTRA_ASPECT_RATIO_X, 16f)
                options.putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 9f)
            } else {
                options.putBoolean(UCrop.Options.EXTRA_FREE_STYLE_CROP, true)
            }
            options.putInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90)
            options.putInt(UCrop.Options.EXTRA_STATUS_BAR_COLOR, ContextCompat.getColor(this@EditorActivity, R.color.titleBarColor))
            options.putInt(UCrop.Options.EXTRA_TOOL_BAR_COLOR, ContextCompat.getColor(this@EditorActivity, R.color.bottomBarColor))
            options.putBoolean(UCrop.Options.EXTRA_HIDE_BOTTOM_CONTROLS, false)
            options.putInt(UCrop.Options.EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, ContextCompat.getColor(this@EditorActivity, R.color.white))
            options.putInt(UCrop.Options.EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE, ContextCompat.getColor(this@EditorActivity, R.color.teal_200))
            putAll(options)
        }
        intent.run {
            setClass(this@EditorActivity, UCropActivity::class.java)
            // Input, output and all crop settings go into one extras bundle on the explicit
            // UCropActivity intent.
            putExtras(Bundle().apply {
                putParcelable(UCrop.EXTRA_INPUT_URI, uri)
                putParcelable(UCrop.EXTRA_OUTPUT_URI, destUri)
                options?.let { putAll(it) }
            })
            startActivityForResult(intent, UCrop.REQUEST_CROP)
        }
    }

    /**
     * Passes the opacity straight to the canvas.
     */
    override fun onEffectOpacityChanged(opacity: Int) {
        canvasView.setEffectOpacity(opacity)
    }

    /**
     * A non-empty path loads the effect image asynchronously and applies it when ready; clearing
     * the load does nothing. An empty path loads nothing and closes the panel only when no effect
     * opacity is set.
     */
    override fun onEffectSelected(path: String) {
        if (path != "") {
            Glide.with(this).asBitmap().load(Uri.parse(path)).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    canvasView.setEffect(resource)
                }
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        } else if (canvasView.effectOpacity == null) {
            switchPanel(null, EditorMode.MAIN)
        }
    }

    /**
     * Each touch in the activity hides the soft keyboard when some view has focus, then dispatches
     * normally, so the touch still reaches its target; each call is also logged.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        Log.d("keyboard", "dispatchTouchEvent: called")
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, defaultFlag)
        }
        return super.dispatchTouchEvent(event)
    }
}
