/*
 * Fills a list of config options, one recycled row per item, showing each title and a check mark
 * on the option that matches the stored preference. The option type given at construction picks
 * which preference is compared: language as an int, dark mode as a boolean, or the default screen
 * as an int. Each row's holder is kept in the view's tag.
 */
package com.rallevo.callyzerpro.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallevo.callyzerpro.R;

import app.core.common.utils.AppPreferences;
import app.core.common.model.ConfigOptionItem;

import java.util.ArrayList;

public class AdapterConfigOption extends BaseAdapter{

    private ArrayList<ConfigOptionItem> items;
    private AppPreferences prefs;
    private String optionType;
    Context context;

    public AdapterConfigOption(Context context,ArrayList<ConfigOptionItem> items ,String optionType) {
        this.items = items;
        this.context=context;
        this.optionType =optionType;

        // Preferences are read on every getView, so the marks follow the stored values whenever
        // the list redraws.
        prefs=new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view==null){
            // Inflating with no parent is what the InflateParams suppression covers, so the root's
            // layout attributes from the XML are dropped.
            view= LayoutInflater.from(context).inflate(R.layout.layout_config_option_selection,null);
            holder=new ViewHolder(view);
            // The holder rides in the tag so a recycled row skips the view lookup.
            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }
        holder.tvTitle.setText(items.get(position).getTitle());
        if (optionType.equals("LANG_CHANGE")){
            // Item values must be numeric strings here; a non-numeric one makes parseInt throw.
            if (prefs.getLanguage()==Integer.parseInt(items.get(position).getValue()))
                holder.ivSucess.setVisibility(View.VISIBLE);
            else
                holder.ivSucess.setVisibility(View.INVISIBLE);
        }
        else if (optionType.equals("THEME_CHANGE")){
            String key= items.get(position).getValue();
            switch (key){
                case "LIGHT_MODE":
                    // Light mode is marked when the DARK_MODE flag is false and dark mode when it
                    // is true, so exactly one of the pair shows.
                    if(!prefs.getBoolean("DARK_MODE"))
                        holder.ivSucess.setVisibility(View.VISIBLE);
                    else
                        holder.ivSucess.setVisibility(View.INVISIBLE);
                    break;

                case "DARK_MODE":
                    if(prefs.getBoolean("DARK_MODE"))
                        holder.ivSucess.setVisibility(View.VISIBLE);
                    else
                        holder.ivSucess.setVisibility(View.INVISIBLE);
                    break;
            }

        }

        else if(optionType.equals("default_screen"))
        {
            // A stored value of 0 means no choice yet, which counts as option 1001
            if (prefs.getInt("default_screen") ==  Integer.parseInt(items.get(position).getValue())  ||
                    prefs.getInt("default_screen")==0 && Integer.parseInt(items.get(position).getValue()) == 1001){

                // Since && binds tighter than ||, the mark shows on an exact match, or on item
                // 1001 while nothing is stored; a stored 1002 marks only item 1002.
                holder.ivSucess.setVisibility(View.VISIBLE);
            }
            else
                holder.ivSucess.setVisibility(View.INVISIBLE);
        }

        else{
            // An unknown option type shows no mark on any row.
            holder.ivSucess.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    class ViewHolder{
        @BindView(R.id.tv_config_title)
        TextView tvTitle;

        @BindView(R.id.iv_sucess)
        ImageView ivSucess;

        public ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }
}
