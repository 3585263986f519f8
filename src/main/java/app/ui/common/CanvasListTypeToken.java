package app.ui.common;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** The type of the saved drafts: a list of canvases, each a JSON object. */
public final class CanvasListTypeToken extends TypeToken<List<Map<String, Object>>> {
}
