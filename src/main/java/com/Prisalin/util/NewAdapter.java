/*
 * Backs an expandable list where each group row comes from the tanda layout and each child row
 * from the vuelta layout. getGroupCount and getChildrenCount size the list from the two lists
 * passed to the constructor. getGroupView and getChildView read those same lists by position to
 * fill the rows. Child rows show the lap name, lap time, three sector times and top speed. Each
 * value that exactly matches the best value passed in is coloured, and all other values get a
 * normal colour.
 */
package com.Prisalin.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Prisalin.Globales;
import com.Prisalin.R;

import java.util.ArrayList;

/**
 * Expandable list of a session's tandas: group g shows groupItem.get(g), and its child rows are
 * the laps in Childtem.get(g), so both lists must stay index-aligned.
 */
public class NewAdapter extends BaseExpandableListAdapter {

    /**
     * getGroupCount calls size() on this list, so a null list passed to the constructor makes that
     * call throw a NullPointerException.
     */
    private ArrayList<ExpGrupo> groupItem = null;
    /**
     * Indexed by group position, and each entry's getVuelta() list supplies the child rows. It
     * needs at least as many entries as groupItem, or getChildrenCount goes out of range. The
     * empty list set here is replaced in the constructor.
     */
    private ArrayList<ExpChild> Childtem = new ArrayList<ExpChild>();
    private LayoutInflater minflater;
    private Activity mActivity;
    /**
     * Compared with each lap's getVmax() using != on doubles, so a speed is highlighted only when
     * it is bit-for-bit equal to this value.
     */
    private double MaxVM = 0;
    private Typeface arialTypeface;
    private Typeface arialBlackTypeface;
    /**
     * The sector and lap times are compared with != against each lap's values. A value only counts
     * as the best when it is exactly equal.
     */
    private long MinS1;
    private long MinS2;
    private long MinS3;
    private long MinUT;
    /**
     * Appended right after the two-decimal speed with no separator.
     */
    private String Unidad;

    /**
     * Each adapter keeps its own lists, fonts and best values. A lap whose time or speed equals
     * ms1, ms2, ms3, mut or maxvm exactly is drawn in lila_cronos. uni is appended to the speed text.
     */
    public NewAdapter(ArrayList<ExpGrupo> grList, ArrayList<ExpChild> childItem, Activity act, long ms1, long ms2, long ms3, long mut, double maxvm, String uni) {
        this.groupItem = grList;
        this.Childtem = childItem;
        // The inflater and both asset fonts are obtained once per adapter and reused for every row
        // the adapter builds.
        minflater = act.getLayoutInflater();
        arialTypeface = Typeface.createFromAsset(act.getAssets(), "arial.ttf");
        arialBlackTypeface = Typeface.createFromAsset(act.getAssets(), "ariblk.ttf");
        mActivity = act;
        MaxVM = maxvm;
        MinS1 = ms1;
        MinS2 = ms2;
        MinS3 = ms3;
        MinUT = mut;
        Unidad = uni;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Follows the holder pattern, so the view lookups and font setup run only when a row is
        // first inflated.
        ViewHolder holder;

        // A recycled row already carries its holder in its tag. Only a fresh inflate needs the
        // lookups and setTypeface calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = minflater.inflate(R.layout.vuelta, null);
            holder.Vuelta = (TextView) convertView.findViewById(R.id.vueltanum);
            holder.Vuelta.setTypeface(arialBlackTypeface);
            holder.Detalle = (LinearLayout) convertView.findViewById(R.id.detalles);
            holder.Tiempo = (TextView) convertView.findViewById(R.id.textView4);
            holder.Tiempo.setTypeface(arialBlackTypeface);
            holder.S1 = (TextView) convertView.findViewById(R.id.textView6);
            holder.S1.setTypeface(arialTypeface);
            holder.S2 = (TextView) convertView.findViewById(R.id.textView7);
            holder.S2.setTypeface(arialTypeface);
            holder.S3 = (TextView) convertView.findViewById(R.id.TextView02);
            holder.S3.setTypeface(arialTypeface);
            holder.Max = (TextView) convertView.findViewById(R.id.textView5);
            holder.Max.setTypeface(arialTypeface);

            // These three labels only get a font. Their text never changes per lap, so they are
            // not kept in the holder.
            TextView txtView2 = (TextView) convertView.findViewById(R.id.textView2);
            txtView2.setTypeface(arialBlackTypeface);

            TextView txtVie3 = (TextView) convertView.findViewById(R.id.textView3);
            txtVie3.setTypeface(arialBlackTypeface);

            TextView TextView01 = (TextView) convertView.findViewById(R.id.TextView01);
            TextView01.setTypeface(arialBlackTypeface);

            convertView.setTag(holder);
        } else {
            // Get viewHolder back to get fast access
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field below is read through
        // Childtem.get(groupPosition).getVuelta().get(childPosition).
        holder.Vuelta.setText(Childtem.get(groupPosition).getVuelta().get(childPosition).getNombre().toString());

        holder.Tiempo.setText(Globales.pasartiempo(Childtem.get(groupPosition).getVuelta().get(childPosition).getUt()));
        // Each branch sets a colour because a recycled row keeps the colour it had for its
        // previous lap. A non-best lap time uses backcolor_crono, while non-best sectors use
        // textcolor_normal.
        if (Childtem.get(groupPosition).getVuelta().get(childPosition).getUt() != MinUT) {
            holder.Tiempo.setTextColor(mActivity.getResources().getColor(R.color.backcolor_crono));
        } else {
            holder.Tiempo.setTextColor(mActivity.getResources().getColor(R.color.lila_cronos));
        }

        // A sector of 0 or less counts as missing and shows the dashed placeholder. Because the >
        // 0 test comes first, a MinS1 of 0 never highlights anything.
        if (Childtem.get(groupPosition).getVuelta().get(childPosition).getS1() > 0) {
            holder.S1.setText(Globales.pasartiempo(Childtem.get(groupPosition).getVuelta().get(childPosition).getS1()));
            if (Childtem.get(groupPosition).getVuelta().get(childPosition).getS1() != MinS1) {
                holder.S1.setTextColor(mActivity.getResources().getColor(R.color.textcolor_normal));
            } else {
                holder.S1.setTextColor(mActivity.getResources().getColor(R.color.lila_cronos));
            }
        } else {
            holder.S1.setTextColor(mActivity.getResources().getColor(R.color.textcolor_normal));
            holder.S1.setText("--:--.---");
        }
        if (Childtem.get(groupPosition).getVuelta().get(childPosition).getS2() > 0) {
            holder.S2.setText(Globales.pasartiempo(Childtem.get(groupPosition).getVuelta().get(childPosition).getS2()));
            if (Childtem.get(groupPosition).getVuelta().get(childPosition).getS2() != MinS2) {
                holder.S2.setTextColor(mActivity.getResources().getColor(R.color.textcolor_normal));
            } else {
                holder.S2.setTextColor(mActivity.getResources().getColor(R.color.lila_cronos));
            }
        } else {
            holder.S2.setTextColor(mActivity.getResources().getColor(R.color.textcolor_normal));
            holder.S2.setText("--:--.---");
        }
        if (Childtem.get(groupPosition).getVuelta().get(childPosition).getS3() > 0) {
            holder.S3.setText(Globales.pasartiempo(Childtem.get(groupPosition).getVuelta().get(childPosition).getS3()));
            if (Childtem.get(groupPosition).getVuelta().get(childPosition).getS3() != MinS3) {
                holder.S3.setTextColor(mActivity.getResources().getColor(R.color.textcolor_normal));
            } else {
                holder.S3.setTextColor(mActivity.getResources().getColor(R.color.lila_cronos));
            }
        } else {
            holder.S3.setTextColor(mActivity.getResources().getColor(R.color.textcolor_normal));
            holder.S3.setText("--:--.---");
        }

        // Uses the default locale, so a speed of 123.456 with Unidad "km/h" becomes "123.46km/h",
        // or "123,46km/h" in a comma-decimal locale.
        holder.Max.setText(String.format("%.2f", Childtem.get(groupPosition).getVuelta().get(childPosition).getVmax()) + Unidad);

        if (Childtem.get(groupPosition).getVuelta().get(childPosition).getVmax() != MaxVM) {
            holder.Max.setTextColor(mActivity.getResources().getColor(R.color.textcolor_normal));
        } else {
            holder.Max.setTextColor(mActivity.getResources().getColor(R.color.lila_cronos));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the lap list for that group.
        return Childtem.get(groupPosition).getVuelta().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Only groupItem decides how many groups are shown.
        return groupItem.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Only the inflate is skipped for a recycled group row. The two TextViews are looked up
        // and filled again on every call.
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.tanda, null);
        }

        TextView itemname = (TextView) convertView.findViewById(R.id.tanda);
        itemname.setText(groupItem.get(groupPosition).getTanda());
        itemname.setTypeface(arialBlackTypeface);

        TextView datetanda = (TextView) convertView.findViewById(R.id.time);
        datetanda.setText(groupItem.get(groupPosition).getFecha());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Holds the child row's views, found once per inflated row and stored as the row's tag.
     */
    static class ViewHolder {
        TextView Vuelta;
        LinearLayout Detalle;
        TextView Tiempo;
        TextView S1;
        TextView S2;
        TextView S3;
        TextView Max;
    }
}
