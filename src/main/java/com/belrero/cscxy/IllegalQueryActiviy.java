/*
 * Lists traffic-violation records passed in the intent as a serialized list of string maps under
 * "key". Entry 0 is a header row carrying the plate number "cphm" and a summary built from all
 * later entries; entries 1 onward are single violations. The inner adapter reads the activity's
 * list and inflater fields directly. inflater is assigned after setAdapter, which works only
 * because getView runs later, during layout.
 */
package com.belrero.cscxy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.cscxy.common.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class IllegalQueryActiviy extends BaseActivity {
	private ListView prlvbase;// 数据列表
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;
	private String cphm;
	private IllegalQueryAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_illquery);
		setTitle("违章信息");
		list = new ArrayList<HashMap<String, String>>();
		list = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("key");
		prlvbase = (ListView) findViewById(R.id.iq_listview);
		adapter = new IllegalQueryAdapter(this);
		prlvbase.setAdapter(adapter);
		inflater = LayoutInflater.from(this);

	}

	class IllegalQueryAdapter extends BaseAdapter {
		private Context ct;

		public IllegalQueryAdapter(Context context) {
			ct = context;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the record map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Position 0 uses the header layout; its count is size minus one because the header
			// entry is not a violation.
			if (position == 0) {
				view = inflater.inflate(R.layout.item_illqueryhead, null);
				TextView cphm = (TextView) view.findViewById(R.id.iq_cphm);
				TextView wzxx = (TextView) view.findViewById(R.id.iq_wzxx);
				cphm.setText(list.get(position).get("cphm"));
				int money = 0;
				int point = 0;
				int cont = list.size() - 1;
				// Sums points (kcjf) and fines (fkje) over entries 1 onward, skipping empty
				// strings so they count as zero. Example: two records with kcjf "3" and "" and
				// fkje "200" and "100" give "违章2条 | 罚款300元 | 扣3分".
				for (int i = 1; i < list.size(); i++) {
					if (!list.get(i).get("kcjf").equals("")) {
						point += Integer.parseInt(list.get(i).get("kcjf"));
					}
					if (!list.get(i).get("fkje").equals("")) {
						money += Integer.parseInt(list.get(i).get("fkje"));
					}
				}
				String moneys = String.valueOf(money);
				String points = String.valueOf(point);
				String conts = String.valueOf(cont);
				wzxx.setText(new StringBuilder("违章").append(conts).append("条 | ")
						.append("罚款").append(moneys).append("元 | ").append("扣")
						.append(points).append("分").toString());
			} else {
				view = inflater.inflate(R.layout.item_illquerybody, null);
				TextView wzsj = (TextView) view
						.findViewById(R.id.iq_text_wzsj);
				TextView fkje = (TextView) view
						.findViewById(R.id.iq_text_fkje);
				TextView kcjf = (TextView) view
						.findViewById(R.id.iq_text_kcjf);
				TextView wzdd = (TextView) view
						.findViewById(R.id.iq_text_wzdd);
				TextView wztl = (TextView) view
						.findViewById(R.id.iq_text_wztl);
				wzsj.setText(list.get(position).get("wfsj"));
				fkje.setText("￥" + list.get(position).get("fkje"));
				// An empty points value is shown as zero points instead of a bare "扣分".
				if (list.get(position).get("kcjf").equals("")) {
					kcjf.setText("扣0分");
				}
				else{
				kcjf.setText("扣" + list.get(position).get("kcjf") + "分");
				}
				// Without a wfdz value the location view keeps its layout text.
				if(list.get(position).get("wfdz")!=null)
				{
				wzdd.setText(changeToGBK(list.get(position).get("wfdz")));
				}
				wztl.setText(list.get(position).get("wztl"));
			}
			return view;
		}

		/**
		 * Treats each char of str as one ISO-8859-1 byte, decodes those bytes as UTF-8, then
		 * encodes to GBK and back; this recovers UTF-8 text that had been read as Latin-1, and
		 * characters GBK cannot hold become '?'. Returns "" if a charset is unsupported.
		 */
		public String changeToGBK(String str) {
			String target = "";
			try {
				byte[] fullByte1 = new String(str.getBytes("ISO-8859-1"),
						"UTF-8").getBytes("GBK");
				target = new String(fullByte1, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return target;
		}

	}
}
