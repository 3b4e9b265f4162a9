/*
 * Binds each Lamp in the list to a row showing its name, a state label, a lamp icon and a switch
 * image, all chosen from the lamp's device state. getView maps that state to those visuals and to
 * an action code. It then wires the switch so a tap hands the row position, that code and the
 * row's ViewHolder to the listener set through setOnItemButtonClickListener.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.model.Lamp;
import com.minetix.server.utils.AutoUtils;

import java.util.List;

public class LampAdapter extends NDAdapter<Lamp> {

    /**
     * Must be set through setOnItemButtonClickListener before any switch is tapped, because the
     * click handler calls it directly.
     */
    private onItemButtonListener mOnItemButtonListener;

    public LampAdapter(Context mAct, List<Lamp> mData) {
        super(mAct, mData);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_lamp_list, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Lamp lamp = mData.get(position);
        holder.mListItemLampName.setText(lamp.getDevName());

        // Every named state overwrites these three values, so the disconnected look they describe
        // is kept only by the default branch.
        String strState = "连接断开";
        int nLampIconId = R.mipmap.lamp_off_x;
        int nLampBtnImageId = R.mipmap.btn_bkg_off_x;
        // Final so the click handler can capture it, which is why each branch assigns it exactly
        // once: 1 for FEN and FENDONE, 2 for HE and HEDONE, 0 for every other state.
        final int action;
        // getDevState is used as an ordinal index, so it must lie within DeviceState.values() or
        // the lookup throws ArrayIndexOutOfBoundsException.
        switch (Lamp.DeviceState.values()[lamp.getDevState()]) {
            case FEN:
                action = 1;
                strState = "分位";
                nLampIconId = R.mipmap.lamp_off;
                nLampBtnImageId = R.mipmap.btn_bkg_on;
                break;
            case FENING:
            case REQFEN:
                action = 0;
                strState = "正在分闸";
                nLampIconId = R.mipmap.lamp_on;
                nLampBtnImageId = R.mipmap.btn_bkg_busy;
                break;
            case FENFAIL:
                action = 0;
                strState = "分闸失败";
                nLampIconId = R.mipmap.lamp_on;
                nLampBtnImageId = R.mipmap.btn_bkg_off;
                break;
            // For example, FENDONE yields action 1, the lamp_off icon and the btn_bkg_on switch,
            // exactly like FEN.
            case FENDONE:
                action = 1;
                strState = "分位";
                nLampIconId = R.mipmap.lamp_off;
                nLampBtnImageId = R.mipmap.btn_bkg_on;
                break;
            case HE:
                action = 2;
                strState = "合位";
                nLampIconId = R.mipmap.lamp_on;
                nLampBtnImageId = R.mipmap.btn_bkg_off;
                break;
            case HEING:
            case REQHE:
                action = 0;
                strState = "正在合闸";
                nLampIconId = R.mipmap.lamp_off;
                nLampBtnImageId = R.mipmap.btn_bkg_busy;
                break;
            case HEFAIL:
                action = 0;
                strState = "合闸失败";
                nLampIconId = R.mipmap.lamp_off;
                nLampBtnImageId = R.mipmap.btn_bkg_on;
                break;
            case HEDONE:
                action = 2;
                strState = "合位";
                nLampIconId = R.mipmap.lamp_on;
                nLampBtnImageId = R.mipmap.btn_bkg_off;
                break;
            // In ONLINE, OFFLINE and DISCONNECT the images follow getOnOffFlag: 1 picks the off
            // icon with the on-button and any other value the lit icon with the off-button.
            // OFFLINE and DISCONNECT use the _x variants of these images.
            case ONLINE:
                action = 0;
                strState = "上线";
                if (lamp.getOnOffFlag() == 1) {
                    nLampIconId = R.mipmap.lamp_off;
                    nLampBtnImageId = R.mipmap.btn_bkg_on;
                } else {
                    nLampIconId = R.mipmap.lamp_on;
                    nLampBtnImageId = R.mipmap.btn_bkg_off;
                }
                break;
            case OFFLINE:
                action = 0;
                strState = "下线";
                if (lamp.getOnOffFlag() == 1) {
                    nLampIconId = R.mipmap.lamp_off_x;
                    nLampBtnImageId = R.mipmap.btn_bkg_on_x;
                } else {
                    nLampIconId = R.mipmap.lamp_on_x;
                    nLampBtnImageId = R.mipmap.btn_bkg_off_x;
                }
                break;
            case DISCONNECT:
                action = 0;
                strState = "连接断开";
                if (lamp.getOnOffFlag() == 1) {
                    nLampIconId = R.mipmap.lamp_off_x;
                    nLampBtnImageId = R.mipmap.btn_bkg_on_x;
                } else {
                    nLampIconId = R.mipmap.lamp_on_x;
                    nLampBtnImageId = R.mipmap.btn_bkg_off_x;
                }
                break;
            default:
                action = 0;
                break;
        }
        holder.mListItemLampState.setText(strState);
        holder.mListItemLampIcon.setImageResource(nLampIconId);
        holder.mListItemLampSwitch.setImageResource(nLampBtnImageId);
        // holder is reassigned above and so cannot be captured; this final copy carries it into
        // the handler.
        final ViewHolder final_holder = holder;
        // Replaced on every bind so a recycled row reports its current position and action, not
        // the previous lamp's.
        holder.mListItemLampSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemButtonListener.onSwitchClick(position, action, final_holder);
            }
        });
        return view;
    }

    /**
     * Public fields let a listener that receives this holder in onSwitchClick change the row's
     * views directly.
     */
    public class ViewHolder {
        public ImageView mListItemLampIcon;
        public TextView mListItemLampName;
        public TextView mListItemLampState;
        public ImageView mListItemLampSwitch;

        public ViewHolder(View itemView) {
            mListItemLampIcon = itemView.findViewById(R.id.item_lamp_icon);
            mListItemLampName = itemView.findViewById(R.id.item_lamp_name);
            mListItemLampState = itemView.findViewById(R.id.item_lamp_state);
            mListItemLampSwitch = itemView.findViewById(R.id.item_lamp_switch);
            AutoUtils.auto(itemView);
        }
    }

    public interface onItemButtonListener {
        public void onSwitchClick(int position, int action, ViewHolder holder);
    }

    public void setOnItemButtonClickListener(onItemButtonListener listener) {
        mOnItemButtonListener = listener;
    }
}
