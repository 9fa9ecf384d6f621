/*
 * Binds each Category to a row that shows its title, an icon picked by its numeric id, and a
 * nested JJGridView of its sub-categories served by a ChooseAdapter. In edit mode the adapter
 * keeps a set of chosen sub-category ids. That set is seeded from the JSON list stored under
 * "classlist", used to mark matching sub-categories as chosen, and changed by grid clicks, up to
 * three picks; getChooseSub exposes it. Outside edit mode a grid click opens AngelCategoryActivity
 * for the row's category. The chosen flags are written on the SubCategory objects inside datas, so
 * they survive row recycling.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngelCategoryActivity;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.Category;
import com.dalrolix.jingjing.entity.ScCategory;
import com.dalrolix.jingjing.entity.SubCategory;
import com.dalrolix.jingjing.jjui.JJGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 天使选择类别适配器
 */
public class ChooseCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Category> datas;
    private Context mContext;
    private boolean editChoose = false;
    /**
     * Chosen sub-category ids, each stored as both key and value; only key membership is ever
     * checked. It is filled in the constructor only in edit mode, and later changed by grid
     * clicks.
     */
    private HashMap<String, String> chooseSub = new HashMap<>();

    public ChooseCategoryAdapter(List<Category> messages, Context context, boolean edit) {
        datas = messages;
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        editChoose = edit;
        if (editChoose) {
            // The stored value is parsed as a JSON array of ScCategory, and each cid is later
            // matched against SubCategory ids; the null check below covers a parse that yields no
            // list.
            String photolist = SPUtils.get(mContext, "classlist", "").toString();
            Gson gson = new Gson();
            List<ScCategory> subList = gson.fromJson(photolist, new TypeToken<List<ScCategory>>() {
            }.getType());

            if (subList != null) {
                for (int i = 0; i < subList.size(); i++) {
                    chooseSub.put(subList.get(i).getCid(), subList.get(i).getCid());
                }
            }
        }
    }

    /**
     * Returns the live field itself, so a caller holding it sees every later toggle.
     */
    public HashMap<String, String> getChooseSub() {
        return chooseSub;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return (datas == null || datas.size() == 0) ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Category category = datas.get(position);

        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.choose_category_adapter_item, parent, false);
            mHolder.tv = (TextView) convertView.findViewById(R.id.choose_category_item_class);
            mHolder.gridView = (JJGridView) convertView.findViewById(R.id.choose_category_item_grid);
            // This list instance is handed to ChooseAdapter once; later binds clear and refill it
            // in place and then notify, so the grid's adapter is never replaced.
            mHolder.subCategories = new ArrayList<>();
            mHolder.chooseAdapter = new ChooseAdapter(mHolder.subCategories, mContext, editChoose);
            mHolder.gridView.setAdapter(mHolder.chooseAdapter);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.tv.setText(category.getTitle());
        Drawable drawable = null;
        // The category id must parse as an integer. Ids 0 to 7 each pick an icon.
        switch (Integer.parseInt(category.getId())) {
            case 0:
                drawable = mContext.getResources().getDrawable(R.drawable.quanbufenlei);
                break;
            case 1:
                drawable = mContext.getResources().getDrawable(R.drawable.qingganxinli);
                break;
            case 2:
                drawable = mContext.getResources().getDrawable(R.drawable.shenghuoxiuxian);
                break;
            case 3:
                drawable = mContext.getResources().getDrawable(R.drawable.hangyejingyan);
                break;
            case 4:
                drawable = mContext.getResources().getDrawable(R.drawable.zhichangfazhan);
                break;
            case 5:
                drawable = mContext.getResources().getDrawable(R.drawable.renjiguanxi);
                break;
            case 6:
                drawable = mContext.getResources().getDrawable(R.drawable.jiankangyangsheng);
                break;
            case 7:
                drawable = mContext.getResources().getDrawable(R.drawable.jiaoyuxuexi);
                break;
        }
        // setCompoundDrawables draws nothing without bounds. This makes the icon a square one text
        // line high. A category with another id shows its title alone.
        if (drawable != null) {
            drawable.setBounds(0, 0, mHolder.tv.getLineHeight(), mHolder.tv.getLineHeight());
        }
        mHolder.tv.setCompoundDrawables(drawable, null, null, null);

        mHolder.subCategories.clear();
        final List<SubCategory> subCategories = category.getSub();

        // This loop only sets flags to true, and it sets them on the shared SubCategory, so a mark
        // stays across binds until a click clears it.
        if (editChoose) {
            for (int y = 0; y < subCategories.size(); y++) {
                if (chooseSub.containsKey(subCategories.get(y).getId())) {
                    subCategories.get(y).setChoosed(true);
                }
            }
        }

        // pad the grid with empty items so every row has 4 cells
        final List<SubCategory> newCategories = new ArrayList<>();
        newCategories.addAll(subCategories);
        // Counts the filler cells. For 6 items, 6 % 4 = 2, so buquan is 2 and the fillers get ids
        // "-2" and "-1". For 8 items the result is 4 and the range check adds none. An empty list
        // likewise gets none.
        int buquan = 4 - subCategories.size() % 4;
        if (buquan > 0 && buquan < 4) {
            for (int i = 0; i < buquan; i++) {
                SubCategory subCategory = new SubCategory("", (i - buquan) + "", "");
                newCategories.add(subCategory);
            }
        }
        mHolder.subCategories.addAll(newCategories);
        mHolder.chooseAdapter.notifyDataSetChanged();

        final ViewHolder holder = mHolder;
        // The listener is replaced on every bind, so a recycled row's grid acts on the category
        // and padded list bound now, not on those of an earlier position.
        mHolder.chooseAdapter.setSubItemClickListener(new ChooseAdapter.SubItemClickListener() {
            @Override
            public void subItemClick(View v, int position, SubCategory subCategory) {
                // Filler cells have an empty title, so clicks on them do nothing.
                if (!newCategories.get(position).getTitle().isEmpty()) {
                    if (editChoose) {

                        if (subCategory.isChoosed()) {
                            subCategory.setChoosed(false);
                            chooseSub.remove(subCategory.getId());
                        } else {
                            // Adding is refused once three ids are held. Unchoosing is never
                            // blocked.
                            if (chooseSub.size() == 3) {
                                T.showShort(mContext, "最多可选择3个擅长领域");
                                return;
                            }
                            subCategory.setChoosed(true);
                            chooseSub.put(subCategory.getId(), subCategory.getId());
                        }
                        holder.chooseAdapter.notifyDataSetChanged();

                    } else {
                        Intent intent = new Intent(mContext, AngelCategoryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CATEGORY", category);
                        // The receiving activity gets the whole Category plus the tapped cell's
                        // index in the padded list. Real sub-categories come first, so that index
                        // matches their place in the category's own list.
                        bundle.putInt("OPEN_POSITION", position);
                        intent.putExtras(bundle);

                        mContext.startActivity(intent);
                    }
                }

            }
        });

        return convertView;
    }

    public class ViewHolder {
        TextView tv;
        JJGridView gridView;

        List<SubCategory> subCategories;
        ChooseAdapter chooseAdapter;
    }
}
