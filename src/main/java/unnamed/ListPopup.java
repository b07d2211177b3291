/*
 * A single-choice list in a dialog pinned to the bottom of the window. setItems copies the items
 * and shows them through an ArrayAdapter, setSelected checks and scrolls to a row, and a click
 * reports the row's position to the listener. The listener has three option slots, but a list
 * fills only the first and passes 0 for the others.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvevan.stock.R;

import java.util.ArrayList;
import java.util.List;

/** A picker of one item from a list, shown at the bottom of the screen. */
public class ListPopup<T> extends Dialog {

    public interface ListPopupListener {
        void onItemSelected(int option1, int option2, int option3);
    }

    private final ListView listView;
    /**
     * The dialog owns this copy of the items, so clearing or changing the caller's list later does
     * not disturb the adapter.
     */
    private final List<T> items = new ArrayList<T>();
    private ListPopupListener listener;
    private boolean cyclic;

    public ListPopup(Context context) {
        super(context, R.style.DialogStyle);
        listView = new ListView(context);
        listView.setId(R.id.popup_list);
        listView.setBackgroundColor(context.getResources().getColor(R.color.white_color));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Tapping the third row reports (2, 0, 0); nothing here dismisses the dialog
                    // on a tap.
                    listener.onItemSelected(position, 0, 0);
                }
            }
        });
        setContentView(listView);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        listView.setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_single_choice,
                this.items));
    }

    /** Whether scrolling past the last item comes back to the first; a list does not wrap. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setSelected(int position) {
        // Needs setItems first. Positions count from 0, like those reported to the listener.
        listView.setItemChecked(position, true);
        listView.setSelection(position);
    }

    public void setListener(ListPopupListener listener) {
        this.listener = listener;
    }
}
