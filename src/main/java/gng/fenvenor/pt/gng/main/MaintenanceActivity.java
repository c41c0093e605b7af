package gng.fenvenor.pt.gng.main;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.utils.CustomTypefaceSpan;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Maintenance Activity
 * <p>
 * This will just present the user with the maintenance warning message passed
 * in the intent on the BUNDLE_WARNING_TEXT
 * </p>
 */
public class MaintenanceActivity extends BaseActivity {

    private static final String TAG = "MaintenanceActivity";

    public static final String BUNDLE_WARNING_TEXT = "bundle_warning_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maintenance);

        // A missing extra leaves warningText null, and formatWarningText then returns null, which
        // leaves the TextView empty.
        Bundle bundle = getIntent().getExtras();
        String warningText = null;

        if(bundle != null) { // Get the text form the bundle
            warningText = bundle.getString(BUNDLE_WARNING_TEXT);
        }

        TextView tvWarningText = this.findViewById(R.id.warning);
        tvWarningText.setText(formatWarningText(warningText));

    }

    /**
     * Formats the warning and bolds the title
     * @param warningText The warning text
     * @return The warning text with custom style font
     */
    private CharSequence formatWarningText(String warningText){
        if(TextUtils.isEmpty(warningText)){
            return null;
        }

        // Creating the variable to stylish the text
        CharSequence formattedCharSequence = getFormattedHtml(warningText);
        // Applies the regular font to the whole text first so the bold span below only overrides
        // the title.
        SpannableStringBuilder sb = new SpannableStringBuilder(formattedCharSequence);
        sb.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.gotham_book)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Reading the HTML text to put the title in bold and size 19
        try{
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = pullParserFactory.newPullParser();

            // The raw warning text has to be well-formed XML; HTML that is not valid XML throws
            // and falls back to the plain rendering in the catch.
            xmlPullParser.setInput(new StringReader(warningText));

            boolean setBold = false;

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                if(eventType == XmlPullParser.START_DOCUMENT){
                    Log.d(TAG, "Parsing warning started.");
                }else if(eventType == XmlPullParser.START_TAG){
                    String startTagName = xmlPullParser.getName();
                    Log.d(TAG, "Parsing tag " + startTagName + " started.");

                    // Only a TEXT event directly after a b tag is styled, and the flag is cleared
                    // after one use.
                    setBold = TextUtils.equals(startTagName, "b");

                }else if(eventType == XmlPullParser.END_TAG){
                    Log.d(TAG, "Parsing tag " + xmlPullParser.getName() + " ended.");

                }else if(eventType == XmlPullParser.TEXT){
                    String text = xmlPullParser.getText();
                    System.out.println("Text " + text);

                    if(setBold){
                        // Spans start at 0 with the tag text's length, so they assume the bold
                        // title comes first in the rendered text. For a 10 character title,
                        // characters 0 to 9 are styled.
                        sb.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.gotham_bold)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 19 is in dp because the second argument is true.
                        sb.setSpan(new AbsoluteSizeSpan(19, true), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        setBold = false;
                    }
                }

                eventType = xmlPullParser.next();
            }

            Log.d(TAG, "Parsing warning ended.");
            return sb;

        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Error parsing HTML error.");

            // If any parsing error occurred
            return getFormattedHtml(warningText);
        }
    }

    /**
     * Gets the Formatted html.
     * @param htmlFormat The HTML Format of the text
     * @return The String displayed formatted by the HTML Format
     */
    private CharSequence getFormattedHtml(String htmlFormat){
        // FROM_HTML_MODE_LEGACY gives the same output as the single-argument call used on older
        // versions, which is deprecated from N on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlFormat, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlFormat);
        }
    }

}
