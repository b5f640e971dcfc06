/*
 * Robolectric tests for the CariActivity search screen, driven the way a user drives it. cari()
 * opens the screen from the home search bar. search() types a query and presses the keyboard
 * search key. results() idles the main looper until the grid has an adapter, because replies
 * arrive asynchronously. The tests cover search history kept in DataPref, the price filter dialog,
 * the sort popup, paging, late replies, pull-to-refresh, opening a product for a result, and a
 * link that searches at once. The expected counts and getHarga values depend on the catalogue the
 * server returns for each query.
 */
package com.obbedor.onlineshop;

import android.app.*;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.obbedor.onlineshop.activity.*;
import com.obbedor.onlineshop.app.DataPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

import static com.obbedor.onlineshop.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** CariActivity as the home's search bar opens it. */
    static CariActivity cari() {
        // The click on the home search bar is what starts CariActivity; open is then given that
        // class to get the running screen.
        home().findViewById(R.id.textViewSearch).performClick();
        return open(CariActivity.class);
    }

    static EditText field(CariActivity c) {
        return c.findViewById(R.id.editTextQuery);
    }

    /** Types q and presses the keyboard's search key. */
    static GridView search(CariActivity c, String q) {
        field(c).setText(q);
        // The search goes through the editor-action path for IME_ACTION_SEARCH, not through a
        // button, so the keyboard key itself is exercised.
        field(c).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return results(c);
    }

    static GridView results(CariActivity c) {
        GridView grid = c.findViewById(R.id.gridViewBarang);
        // The wait only checks that an adapter is set, so a grid still holding the adapter of an
        // earlier search passes at once; waitFor fails after 20 seconds.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    static List<Integer> prices(GridView grid) {
        List<Integer> out = new ArrayList<>();
        // Each getHarga value is turned into an Integer so the list compares equal to
        // Arrays.asList of int literals.
        for (int i = 0; i < count(grid); i++) out.add(Integer.valueOf(item(grid, i).getHarga()));
        return out;
    }

    @Test
    public void keyboardSearchListsMatchesAndKeepsHistory() {
        CariActivity c = cari();
        GridView grid = search(c, "kemeja");
        assertEquals(6, count(grid));
        assertEquals("Kemeja Koko Hijau", item(grid, 0).getNama());
        // A second query is stored so the history has two entries when the screen is reopened.
        search(c, "polos");

        // A fresh CariActivity shows the history with the newest query at position 0, so position
        // 1 is the older "kemeja".
        c = cari();
        ListView history = c.findViewById(R.id.listViewSearchHistory);
        assertEquals(View.VISIBLE, c.findViewById(R.id.layoutSearchHistory).getVisibility());
        assertEquals("polos", history.getAdapter().getItem(0));
        // Tapping a history row both refills the field and runs the search again.
        click(history, 1);
        assertEquals("kemeja", field(c).getText().toString());
        assertEquals(6, count(results(c)));
        // The stored history string ends with the entry just rerun, while the list shows newest
        // first, so stored order is oldest to newest.
        assertTrue(new DataPref(c).getPencarian().endsWith("{\"q\":\"kemeja\"}}")); // now the newest

        // Clearing empties the preference to null and hides the whole history block.
        c.findViewById(R.id.buttonHapusPencarian).performClick();
        assertNull(new DataPref(c).getPencarian());
        assertEquals(View.GONE, c.findViewById(R.id.layoutSearchHistory).getVisibility());
    }

    @Test
    public void priceFilterRefusesMaxNotAboveMin() {
        CariActivity c = cari();
        search(c, "kaos");
        c.findViewById(R.id.buttonFilter).performClick();
        // The latest dialog is the filter dialog that buttonFilter has just shown.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editTextMin)).setText("70000");
        ((EditText) d.findViewById(R.id.editTextMax)).setText("70000");
        // Equal bounds are refused, so the maximum must be strictly greater than the minimum; the
        // dialog stays open for correction.
        d.findViewById(R.id.buttonApply).performClick();
        assertEquals("Harga maksimal harus lebih besar dari harga minimal!", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.editTextMax)).setText("90000");
        d.findViewById(R.id.buttonApply).performClick();
        assertFalse(d.isShowing());
        // With bounds 70000 and 90000, the "kaos" results 110000, 95000, 45000, 75000, 85000,
        // 65000, 65000 are cut to 75000 and 85000, in their original order.
        assertEquals(Arrays.asList(75000, 85000), prices(results(c)));
    }

    @Test
    public void fourSortOrders() {
        CariActivity c = cari();
        search(c, "kaos");
        // The sort button's text takes the label of the option chosen at position k.
        String[] labels = {"Terbaru", "Termurah", "Termahal", "Terlaris"};
        List<List<Integer>> orders = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            c.findViewById(R.id.buttonSort).performClick();
            // The sort options live in a popup window outside the activity's view tree, so the
            // ListView is searched for in the last window view.
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews(); // the popup is the newest
            click(list(windows.get(windows.size() - 1)), k);
            assertEquals(labels[k], ((Button) c.findViewById(R.id.buttonSort)).getText().toString());
            orders.add(prices(results(c)));
        }
        // Position 0 gives the reply's own order; this list is the baseline for the checks that
        // follow.
        assertEquals(Arrays.asList(110000, 95000, 45000, 75000, 85000, 65000, 65000), orders.get(0));
        List<Integer> sorted = new ArrayList<>(orders.get(0));
        Collections.sort(sorted);
        // Position 1 must equal an ascending sort (45000, 65000, 65000, 75000, 85000, 95000,
        // 110000), and position 2 its reverse, with ties kept.
        assertEquals(sorted, orders.get(1));
        Collections.reverse(sorted);
        assertEquals(sorted, orders.get(2));
        // Position 3 is only required to differ from the first order.
        assertNotEquals(orders.get(0), orders.get(3));
    }

    /**
     * Depth-first search that returns the first ListView found at or under v, or null; a view that
     * is not a ViewGroup ends the loop at once because the type check is part of the loop
     * condition.
     */
    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void nextPageAtGridEndAndPullToRefresh() throws Exception {
        CariActivity c = cari();
        // A one-letter query fills more than one page; pages here hold 10 items.
        GridView grid = search(c, "a");
        assertEquals(10, count(grid));
        // Selecting the last of the 10 rows reaches the grid's end, which loads the next page and
        // brings the count to 20.
        grid.setSelection(9);
        TestSupport.waitFor(() -> count(grid) == 20);
        // Pulling to refresh reloads from the first page, so the count drops back to 10.
        pull(c.findViewById(R.id.swipeRefreshLayoutGridViewBarang));
        TestSupport.waitFor(() -> count(grid) == 10);
    }

    @Test
    public void newSearchDropsTheReplyOfTheSearchBefore() {
        CariActivity c = cari();
        field(c).setText("a");
        // The first search is not waited on. If its reply were applied after the second search,
        // the grid would hold 10 rows instead of the 6 checked below.
        field(c).onEditorAction(EditorInfo.IME_ACTION_SEARCH); // still loading when the next search is sent
        GridView grid = search(c, "kemeja");
        assertEquals(6, count(grid));
        assertEquals("Kemeja Koko Hijau", item(grid, 0).getNama());
    }

    @Test
    public void refreshShowsNoProductOfTheEmptiedList() throws Exception {
        CariActivity c = cari();
        search(c, "sablon");
        pull(c.findViewById(R.id.swipeRefreshLayoutGridViewBarang));
        // Right after the pull, the grid's adapter is null until the reply comes back, so there is
        // no old product row to tap.
        assertNull(((GridView) c.findViewById(R.id.gridViewBarang)).getAdapter()); // nothing left to tap
        // results() waits for the reloaded list; its first row is the same product the next test
        // opens from the same query.
        click(results(c), 0);
        assertEquals("3", shadowOf(c).getNextStartedActivityForResult().intent.getStringExtra("idbarang"));
    }

    @Test
    public void productOpensForResultAndOkIsPassedBack() {
        CariActivity c = cari();
        click(search(c, "sablon"), 0);
        ShadowActivity.IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
        // Products are started for a result with request code 101.
        assertEquals(101, started.requestCode);
        assertEquals(BarangActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("3", started.intent.getStringExtra("idbarang"));
        // A RESULT_OK coming back from the product screen becomes CariActivity's own result code.
        shadowOf(c).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    @Test
    public void searchLinkSearchesAtOnce() {
        drawer(home(), R.id.action_tentang);
        WebView w = open(TentangActivity.class).findViewById(R.id.webViewTentang);
        // The about page's link handler turns a /cari link into CariActivity, with the plus in the
        // query read as a space.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://tokobaju.storesite.example/cari?q=kaos+polos");
        CariActivity c = open(CariActivity.class);
        assertEquals("kaos polos", field(c).getText().toString());
        // The search runs on arrival, without a key press, and the query matches 2 products.
        assertEquals(2, count(results(c)));
    }
}
