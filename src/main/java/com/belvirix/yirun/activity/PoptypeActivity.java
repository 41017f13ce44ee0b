/*
 * Presents a menu of four product categories plus a close button. Each category button starts
 * MakeupActivity with two extras, a fixed classId string and a display title, so one listing
 * screen serves every category. This menu is not finished when a category opens, so going back
 * returns here. initData does nothing; all behaviour is in the click listeners.
 */
package com.belvirix.yirun.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.belvirix.yirun.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;

/**
 * 产品类型分类的popupWindow
 *
 */
public class PoptypeActivity extends ZDevActivity {
	
	@BindID(id=R.id.coles)
	private ImageButton coles;
	@BindID(id=R.id.makeup_btn)
	private Button makeup_btn;
	@BindID(id=R.id.main_Manicure)
	private Button main_Manicure;
	@BindID(id=R.id.main_Cosmetology)
	private Button main_Cosmetology;
	@BindID(id=R.id.main_Beauty)
	private Button main_Beauty;

	@Override
	public int initLayoutView() {
		return R.layout.main_type_pop;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViewListener() {
		
		coles.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing only finishes this screen; no result is passed back.
				finish();
				
			}
		});
		
		makeup_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title extra "makeup styling" is the text MakeupActivity receives; the
				// classId string is passed exactly as written.
				Intent i=new Intent(PoptypeActivity.this,MakeupActivity.class);
				i.putExtra("classId","1143260595553400");
				i.putExtra("title","化妆造型");
				startActivity(i);
				
			}
		});
		
		main_Manicure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This is the same pattern with the manicure category id and title.
				Intent i=new Intent(PoptypeActivity.this,MakeupActivity.class);
				i.putExtra("classId","1143260574016700");
				i.putExtra("title","美甲");
				startActivity(i);
				
			}
		});
		
		main_Cosmetology.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This is the same pattern with the cosmetology category id and title.
				Intent i=new Intent(PoptypeActivity.this,MakeupActivity.class);
				i.putExtra("classId","1143260584421400");
				i.putExtra("title","美容");
				startActivity(i);
				
			}
		});
		
		main_Beauty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This is the same pattern with the body-care category id and title.
				Intent i=new Intent(PoptypeActivity.this,MakeupActivity.class);
				i.putExtra("classId","1143260566727500");
				i.putExtra("title","美体");
				startActivity(i);
				
			}
		});
		
	}

}
