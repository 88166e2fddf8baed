// Stand-in for the StandOut library's window view: a FrameLayout holding a bar with the window's
// icon and title, and below it the window's content.
// A tap on the icon opens the window's drop-down menu and runs the chosen item.
package wei.mark.standout.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import wei.mark.standout.StandOutWindow;

public class Window extends FrameLayout {
    public final ImageView icon;

    /**
     * This stub always builds the icon-and-title bar and ignores the window's flags, unlike
     * StandOut, whose system decoration, with its own close and maximize buttons, comes only with
     * FLAG_DECORATION_SYSTEM.
     */
    public Window(final StandOutWindow window, final int id) {
        super(window);
        LinearLayout layout = new LinearLayout(window);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(window);
        icon = new ImageView(window);
        icon.setImageResource(window.getAppIcon());
        TextView title = new TextView(window);
        title.setText(window.getAppName());
        bar.addView(icon);
        bar.addView(title);
        FrameLayout body = new FrameLayout(window);
        layout.addView(bar);
        layout.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(layout);
        window.createAndAttachView(id, body);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<StandOutWindow.DropDownListItem> items = window.getDropDownItems(id);
                if (items == null) return;
                PopupMenu menu = new PopupMenu(window, icon);
                for (int n = 0; n < items.size(); n++) {
                    menu.getMenu().add(0, n, n, items.get(n).description).setIcon(items.get(n).icon);
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        items.get(item.getItemId()).action.run();
                        return true;
                    }
                });
                menu.show();
            }
        });
    }
}
