/*
 * Fills the whole view in the constructor from one Vms and keeps the like toggle in step with that
 * Vms's islike text. A tap starts LikeTask with the opposite of the stored mark. The task disables
 * the toggle while the request runs and sends a board or camera like or unlike, chosen by type. On
 * success it writes "1" or "0" back into the same Vms object, so anything else holding it sees the
 * new mark.
 */
package com.belrero.cscxy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belrero.cscxy.R;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.model.Vms;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.BelreroImageView;

import org.json.JSONObject;

/**
 * One camera (type 1) or guidance board (type 2) from the road map: its picture, name, road and
 * time, and this device's favourite mark, which the like button changes on the backend.
 */
public class RoadMapDialog extends Dialog {

	private int type;
	private Vms vms;
	private ToggleButton btnLike;

	public RoadMapDialog(Context context, int theme, int type, Vms vms) {
		super(context, theme);
		this.type = type;
		this.vms = vms;
		setContentView(R.layout.dialog_roadmap);
		setCanceledOnTouchOutside(true);
		((BelreroImageView) findViewById(R.id.ivPicture)).setImageUrl(vms.getImagepathfull());
		((TextView) findViewById(R.id.tvName)).setText(vms.getPoiname());
		TextView tvRoad = (TextView) findViewById(R.id.tvRoad);
		tvRoad.setText(vms.getRoadname());
		// The road line collapses when the name is null or empty, so the layout leaves no blank
		// row.
		tvRoad.setVisibility(TextUtils.isEmpty(vms.getRoadname()) ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.tvTime)).setText(vms.getModified());
		btnLike = (ToggleButton) findViewById(R.id.btnLike);
		btnLike.setChecked(isLiked());
		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wanted state comes from the stored mark, not from the toggle, because the
				// toggle has already flipped itself by the time the click listener runs.
				new LikeTask().execute(!isLiked());
			}
		});
	}

	/** Only "0" (or no mark at all) is not a favourite. */
	private boolean isLiked() {
		return vms.getIslike() != null && !vms.getIslike().equals("0");
	}

	class LikeTask extends AsyncTask<Boolean, String, JSONObject> {
		private boolean like;

		@Override
		protected void onPreExecute() {
			btnLike.setEnabled(false);
		}

		@Override
		protected JSONObject doInBackground(Boolean... params) {
			like = params[0];
			PoiWS ws = new PoiWS(getContext());
			String totaldeviceid = CommonMethod.getAppSysDeviceUID(getContext());
			// Any type other than 2 is sent as a camera.
			if (type == 2) {
				return like ? ws.likeBoard(vms.getPoiid(), totaldeviceid)
						: ws.unlikeBoard(vms.getPoiid(), totaldeviceid);
			}
			return like ? ws.likeCamera(vms.getPoiid(), totaldeviceid)
					: ws.unlikeCamera(vms.getPoiid(), totaldeviceid);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			btnLike.setEnabled(true);
			if (JsonUtil.GetJsonStatu(result)) {
				vms.setIslike(like ? "1" : "0");
			} else if (result == null) {
				Toast.makeText(getContext(), "连接超时，请重试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getContext(), JsonUtil.GetString(result, "msg"), Toast.LENGTH_SHORT).show();
			}
			// Reset from the stored mark on every outcome, so a failed request undoes the toggle's
			// own flip.
			btnLike.setChecked(isLiked());
		}
	}
}
