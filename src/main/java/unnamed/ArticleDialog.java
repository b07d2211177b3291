/*
 * Shows an article in a dialog built from dialog_article. setArticle puts the title into a text
 * view and loads the content as HTML into a web view, and the close button dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;

/** An article read in a dialog: its title and its HTML content, closed with a button. */
public class ArticleDialog extends Dialog {
    private final TextView titleText;
    private final WebView contentView;

    public ArticleDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_article);
        titleText = (TextView) findViewById(R.id.tv_article_title);
        contentView = (WebView) findViewById(R.id.wv_article_content);
        findViewById(R.id.btn_article_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The window size is set after setContentView so the dialog spans the screen width while
        // its height follows the content.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setArticle(String title, String content) {
        titleText.setText(title);
        // A null content loads an empty page instead of passing null to the web view.
        contentView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
    }
}
