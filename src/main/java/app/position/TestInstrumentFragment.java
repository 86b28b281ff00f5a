/*
 * Lists the test institutions passed in as fragment arguments, with a letter side bar, and hands
 * the tapped one back to the host activity. loadData reads the serialized list under
 * "rspcontract", keeps the entries whose test flag is true, gives each RankItem an index letter
 * from getIndexLetter and shows them through a RankAdapter. Both the side bar and the click
 * listener work by position in contactItems. The host must be an OpenComPanyActivity, which
 * receives result code 101 and is finished on a tap.
 */
package app.position;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TextFormatter;
import com.dalhwkhw.moni.R;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.garrorix.smstar.Activity.OpenComPanyActivity;
import ui.rank.RankAdapter;
import ui.rank.RankItem;

import java.util.ArrayList;

import marketfront.api.Models.RspInsInfoOuterClass;

public class TestInstrumentFragment extends BaseFragment3{
    private RecyclerView contactList;
    private OpenComPanyActivity hostActivity;
    private RankAdapter contactAdapter;
    private WaveSideBar sideBar;
    private ArrayList<RspInsInfoOuterClass.RspInsInfo>contracts;
    /**
     * 数据源  item 类型
     */
    ArrayList<RankItem> contactItems = new ArrayList<>();

    /**
     * The contract list is stored under "rspcontract", the same key loadData reads it from.
     */
    public static TestInstrumentFragment newInstance(int sectionNumber, ArrayList<RspInsInfoOuterClass.RspInsInfo> contractList) {

        TestInstrumentFragment mFregment = new TestInstrumentFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        mFregment.setArguments(args);
        args.putSerializable("rspcontract",contractList);
        return mFregment;
    }
    @Override
    public void onPrepare() {

    }

    /**
     * 获取索引字母
     */
    private String getIndexLetter(String name) {


        // Null or empty names are grouped under "#".
        if (TextUtils.isEmpty(name)) {
            return "#";
        }

        // Only the first character is tested here; a leading digit sends the name to "#".
        char c = name.toLowerCase().charAt(0);
        if (Character.isDigit(c)) {
            return "#";
        }

        // The first match for the first character supplies the pinyin. For example, pinyin "li"
        // gives "l". No match, or empty pinyin, ends at "#".
        ArrayList<TextFormatter.Entry> pinyinList = TextFormatter.getInstance().findByPrefix(name.substring(0, 1));
        if (pinyinList != null && pinyinList.size() > 0) {
            if (pinyinList.get(0).pinyin.length() > 0) {
                String indexStr = pinyinList.get(0).pinyin.substring(0, 1).toLowerCase();

                //首字母小于 a 和大于 z,返回#
                char ch = indexStr.charAt(0);
                if (ch < 'a' || ch > 'z') {
                    indexStr = "#";
                }
                return indexStr;
            }
        }

        return "#";
    }

    @Override
    public void initViews() {
        contactList = rootView.findViewById(R.id.rv_contacts);
        sideBar = rootView.findViewById(R.id.side_bar);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scrolls to the first item in list order with the tapped letter, and does nothing
                // when no item has it. The list is not sorted, so items with one letter can be
                // spread out.
                for (int i = 0; i < contactItems.size(); i++) {
                    if (contactItems.get(i).getIndexLetter().equals(index)) {
                        ((LinearLayoutManager) contactList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        if(getArguments() != null){
            contracts=(ArrayList<RspInsInfoOuterClass.RspInsInfo>) getArguments().getSerializable("rspcontract");
        }
        /**
         * 初始化
         */
        if(contracts!=null) {
            for (int i = 0; i < contracts.size(); i++) {
                RankItem re = new RankItem();
                // Only entries whose test flag is true are kept, the opposite filter to
                // InstrumentFragment.
                if(contracts.get(i).getIsTestIns()) {
                    re.setTestIns(contracts.get(i).getIsTestIns());
                    re.setAuthCode(contracts.get(i).getAuthCode());
                    re.setGroupName(contracts.get(i).getGroupName());
                    re.setName(contracts.get(i).getName());
                    re.setIndexLetter(getIndexLetter(contracts.get(i).getName()));
                    re.setInsCode(contracts.get(i).getInsCode());
                    re.setInsUserMgrApi(contracts.get(i).getInsUserMgrApi());
                    re.setInsUserMgrUrl(contracts.get(i).getInsUserMgrUrl());
                    contactItems.add(re);
                }
            }
        }
        // 设置布局管理器
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 设置adapter
        contactAdapter = new RankAdapter(contactItems, R.layout.item_contacts);
        contactList.setAdapter(contactAdapter);

        contactAdapter.setClickListener(new RankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.e("onItemClick: ", position + "");
                Intent it=new Intent();
                // The chosen RankItem goes back under "result" with code 101, and the host
                // activity is closed.
                it.putExtra("result", contactItems.get(position));
                hostActivity.setResult(101,it);
                hostActivity.finish();
            }
        });

    }

    @Override
    protected void clearData() {
        super.clearData();
        // loadData only appends, so contactItems is emptied here.
        contactItems.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host of any other type fails this cast, and the click handler depends on this field.
        hostActivity = (OpenComPanyActivity) activity;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // initViews reads its views from rootView, so the inflation here must come first.
        rootView = inflater.inflate(R.layout.openmonilayout, null);
        return rootView;
    }
}
