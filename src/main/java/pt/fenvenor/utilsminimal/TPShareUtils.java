package pt.fenvenor.utilsminimal;

import android.content.Context;
import android.content.Intent;

public class TPShareUtils {

    /**
     * Shares plain text through the system chooser, which is titled chooserTitle.
     */
    public static void shareNative(Context ctx, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is shown every time, even when the user has a default app for sharing text.
        ctx.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
