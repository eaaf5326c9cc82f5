/*
 * Gathers stateless helpers that screens call directly. The only shared state is one Random, which
 * serves every randomInt call.
 */
package utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Random;

public class ViewUtils {
    private static final Random random = new Random();

    /**
     * Lets the window draw under the status bar, so the view's top padding can take its place.
     */
    public static void prepareStatusBarView(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimension is looked up by name. An id of 0 means it was not found, and the
        // height is then 0 instead of an exception.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Both bounds are included.
     */
    public static int randomInt(int min, int max) {
        // Adding 1 makes max reachable: randomInt(3, 5) calls nextInt(3), which gives 0 to 2, so
        // the result is 3 to 5. When max is below min, the bound is zero or negative and nextInt
        // throws.
        return min + random.nextInt(max - min + 1);
    }

    public static void setVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Puts the referral code on the clipboard and tells the user.
     */
    public static void handleCode(String code, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", code));
        Toast.makeText(context, "Code copied", Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, int dp) {
        // Density is pixels per dp. At density 2.75, 10 dp is 27.5, which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void loadImage(ImageView imageView, String url) {
        // Glide fetches the url in the background and sets the image on this view when it arrives.
        Glide.with(imageView).load(url).into(imageView);
    }

    /**
     * A short press-down bounce on the tapped view.
     */
    public static void afterClick(View view) {
        // The view shrinks to 95% over 100 ms, then the end action scales it back to full size
        // over another 100 ms.
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(100));
    }

    public static void setupRecyclerView(Activity activity, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }
}
