/*
 * Shared helpers for the editor: the slide-up animation, debug logging, starting a gallery pick,
 * writing and sharing PNGs, and building picker rows from asset folders. writePng is the common
 * step. Saving and sharing both write through it into imageFolder, a Pictures folder inside the
 * app's external files directory.
 */
package core.util.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import com.velnonor.video_thumbnail_maker.R
import java.io.File

object AppUtils {

    fun slideUpAnimation(context: Context): Animation = AnimationUtils.loadAnimation(context, R.anim.slide_up)

    fun log(msg: String) {
        Log.d("ThumbnailMaker", msg)
    }

    /** Opens the gallery; the picked image comes back to activity.onActivityResult. */
    fun pickImage(activity: Activity, requestCode: Int) {
        // When a fragment passes requireActivity(), the result arrives at the activity, keyed by
        // requestCode.
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }

    /** Writes bitmap as a PNG into file, making its folder. */
    fun writePng(bitmap: Bitmap, file: File): File {
        // An existing folder is left as it is.
        file.parentFile!!.mkdirs()
        // The quality of 100 is ignored for PNG, which is lossless. use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The folder the app saves its images in. */
    fun imageFolder(context: Context): File = File(context.getExternalFilesDir(null), "Pictures")

    /** Offers bitmap to other apps as a PNG that the manifest's FileProvider lets them read. */
    fun shareImage(activity: Activity, bitmap: Bitmap) {
        // Every share overwrites the same shared.png, so only the latest shared image is kept.
        val file = writePng(bitmap, File(imageFolder(activity), "shared.png"))
        // The authority must match the FileProvider declared in the manifest: the package name
        // followed by ".fileprovider".
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read grant lets the chosen app open the URI, and a null title leaves the chooser
        // with its default title.
        activity.startActivity(Intent.createChooser(send, null))
    }

    /** A scrolling row of the images in the asset folder; a tap hands the image and its URI on. */
    fun assetImageRow(context: Context, folder: String, onPick: (Drawable, String) -> Unit): View {
        val row = LinearLayout(context)
        // Every file in the folder is decoded at once, on the calling thread, while the row is
        // built.
        for (name in context.assets.list(folder)!!) {
            val drawable = context.assets.open("$folder/$name").use {
                BitmapDrawable(context.resources, BitmapFactory.decodeStream(it))
            }
            row.addView(ImageView(context).apply {
                setImageDrawable(drawable)
                contentDescription = name
                setPadding(12, 12, 12, 12)
                // Each tap hands out a new, mutated drawable made from the shared constant state.
                // Changes to the picked copy, such as bounds, alpha or colour filters, therefore
                // leave the thumbnail untouched.
                setOnClickListener { onPick(drawable.constantState!!.newDrawable(context.resources).mutate(), "file:///android_asset/$folder/$name") }
            }, LinearLayout.LayoutParams(160, 120))
        }
        return HorizontalScrollView(context).apply { addView(row) }
    }
}
