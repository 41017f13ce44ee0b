/*
 * Lets the user write a forum post, pick a topic type from a spinner and attach up to nine photos
 * from the gallery or camera, then submits it. initData sets up the dialog, image grid and camera
 * temp path, then getData fills the spinner from the topic types fetched in the background. Each
 * picked photo is downscaled, rotated upright, written to the image loader's cache and added to
 * the adapter's path list. On publish, the post goes through BBKFriendsService when there are no
 * photos, or as a signed multipart request when there are, and handler closes the screen once a
 * success response arrives.
 */
package com.belvirix.yirun.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.adapter.PushImgAdapter;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.BBKStringResponse;
import com.belvirix.yirun.bean.BBKTopicType;
import com.belvirix.yirun.net.service.BBKFriendsService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.BitmapUtils;
import com.lanrilor.util.DeviceInfoUtils;
import com.lanrilor.util.MD5Utils;
import com.lanrilor.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class PostActivity extends ZDevActivity {
	@BindID(id = R.id.friend_post_gv)
	private ScrollGridView friend_post_gv;
	/**
	 * The code treats the last entry of adapter.filepaths as the "add photo" cell rather than an
	 * image, so the number of real photos is always size() - 1.
	 */
	private PushImgAdapter adapter;
	private Bitmap pickedBitmap;
	/**
	 * onActivityResult never checks this or CAPTURE_CODE; it tells gallery from camera by whether
	 * the result Intent carries a data URI.
	 */
	private int IMAGE_CODE = 0;
	protected static final int CAPTURE_CODE = 1;
	/**
	 * Where the camera writes its full-size photo, and where the camera branch of onActivityResult
	 * reads it back.
	 */
	private String filePath;
	private Dialog dialog;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	
	
	@BindID(id=R.id.show_progressBar)
	private LinearLayout show_progressBar;
	
	@BindID(id=R.id.topicType_spinner)
	private Spinner topicType_spinner;
	
	
	@BindID(id=R.id.content_et)
	private EditText content_et;
	private Dialog progressDialog;
	
	private BBKTopicType topicType;
	private List<String> topicTypeList=new ArrayList<String>();
	/**
	 * Set only by the spinner listener and sent as the post's typeId in both publish paths.
	 */
	private String typeId;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_post;
	}
	@Override
	public void initData() {
		progressDialog=DialogBuildUtils.with().createProgressDialog(this).setMessage("正在发布...").create();
		progressDialog.setCanceledOnTouchOutside(false);
		
		head_service.setText("发布");
		head_title.setText("朋友圈发贴");
		
		adapter=new PushImgAdapter(this);
		friend_post_gv.setAdapter(adapter);
		
		// Uses the external cache dir when an SD card is present and falls back to the internal
		// cache dir if that call throws, so a camera path is always set.
		if (DeviceInfoUtils.ExistSDCard()) {
			try {
				this.filePath = this.getExternalCacheDir().getAbsolutePath()
						+ "temp";
			} catch (Exception e) {
				this.filePath = this.getCacheDir().getAbsolutePath() + "temp";
			}
		} else {
			this.filePath = this.getCacheDir().getAbsolutePath() + "temp";
		}
		
		getData();
	}
	/**
	 * Fetches topic types on the background thread into topicType, then the foreground callback
	 * hides the progress bar and fills the spinner; a network error leaves topicType null.
	 */
	private void getData() {
		new AsyncExecutor() {
			@Override
			public void doForegroundTask(Message status) {
				show_progressBar.setVisibility(View.GONE);
				// Stops when the fetch failed, the header state is not "0000" or there are no
				// types, leaving the spinner empty.
				if (topicType==null||!topicType.header.state.equals("0000")||topicType.data.size()<=0) {
					return;
				}
				for (BBKTopicType.Data data : topicType.data) {
					topicTypeList.add(data.typeName);
				}
				
				if (topicTypeList.size()>0) {
					// The names are added in the same order as topicType.data, so a spinner
					// position is also an index into topicType.data.
					ArrayAdapter<String> arr_adapter= new ArrayAdapter<String>(PostActivity.this, android.R.layout.simple_spinner_item, topicTypeList);
					arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					topicType_spinner.setAdapter(arr_adapter);
				}else {
					return;
				}
			}

			@Override
			public Message doBackgroundTask() {
				try {
					BBKFriendsService friendsService=new BBKFriendsService();
					topicType=friendsService.findAllTopicType();
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return new Message();
			}
		}.execute();

	}

	@Override
	public void initViewListener() {
		friend_post_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the add cell does nothing; any other cell asks whether to remove
				// that photo.
				if (position==adapter.filepaths.size()-1) {
					return true;
				}else {
					showRemoveDialog(position);
					return true;
				}
			}
		});
		
		friend_post_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With 9 photos plus the add cell, size() is 10, so the tap only shows the limit
				// toast and no picker opens.
				if (adapter.filepaths.size() < 10) {
					if (position == adapter.filepaths.size() - 1) {
						showPhotoPopup();
					}
				} else {
					NewDataToast.makeText(PostActivity.this, "最多添加9张").show();
					return;
				}
			}
		});
		
		
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		topicType_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on the spinner and topicType.data sharing the same order.
				typeId=topicType.data.get(position).typeId;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog is shown first and dismissed on every early return below and
				// in each completion callback.
				progressDialog.show();
				if(StringUtils.isEmpty(content_et.getText().toString())){
					progressDialog.dismiss();
					NewDataToast.makeErrorText(PostActivity.this, "帖子内容不能为空").show();
					return;
				}
				
				// Excludes the add cell; for example 4 entries mean 3 photos and the multipart
				// path, 1 entry means the plain text path.
				int fileNum=adapter.filepaths.size()-1;
				if (fileNum!=0) {
					File[]files=null; 
					if (fileNum>0) {
						 files=new File[fileNum];
						 for (int i=0;i<fileNum;i++) {
							// Each photo is looked up in the image loader's cache dir by the MD5
							// of the name stored in filepaths, then given a .jpg suffix before
							// upload.
							String filePath=ZImgLoaders.with(PostActivity.this).getImgCacheDir()+ MD5Utils.getMD5(adapter.filepaths.get(i));
							File file = new File(filePath);
							// 上次发布时已改名的图片仍可再次上传
							File file2=new File(filePath+".jpg");
							if(file.exists()){
								file.renameTo(file2);
							}
							files[i]=file2;
						}
					} 
					AsyncHttpClient client = new AsyncHttpClient(); 
					RequestParams params = new RequestParams(); 
					if (files!=null) {
						for (int i=0;i<files.length;i++) {
							try {
								// Photos are sent as form fields file0, file1, … in grid order; a
								// missing file aborts the whole post.
								params.put("file"+i, files[i]);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								progressDialog.dismiss();
								NewDataToast.makeErrorText(PostActivity.this, "图片读取失败").show();
								return;
							}
						}
					} 
					AppContext app=(AppContext)AppContext.getInstance();
					Map<String, String> parameterMap=new HashMap<String, String>();
					parameterMap.put("typeId", typeId);
					parameterMap.put("content", content_et.getText().toString());
					parameterMap.put("userId", app.user.regUserId);
					// The signature covers only typeId, content and userId, not the attached
					// files.
					String sign=MD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", parameterMap);
					
					String url="http://203.0.113.10/topic/addTopicInfo.htm";
					params.put("typeId", typeId);
					params.put("content", content_et.getText().toString());
					params.put("userId", app.user.regUserId);
					params.put("sign", sign);
					// The progress dialog stays up until handler's onSuccess or onFailure
					// dismisses it.
					client.post(url, params, handler);
				}else {
					// Text-only post: runs addTopicInfo in the background and finishes only when
					// the header state is "0000"; otherwise the screen stays open for another try.
					new AsyncExecutor() {
						private BBKStringResponse  result;
						@Override
						public void doForegroundTask(Message status) {
							progressDialog.dismiss();
							if (result==null||!result.header.state.equals("0000")) {
								return;
							}
							finish();
						}

						@Override
						public Message doBackgroundTask() {
							try {
								AppContext app=(AppContext)AppContext.getInstance();
								BBKFriendsService friendsService=new BBKFriendsService();
								result= friendsService.addTopicInfo(typeId,content_et.getText().toString(),app.user.regUserId);
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return new Message();
						}
					}.execute();
				}
			}
		});
	}
	
	/**
	 * Shared response handler for the multipart post; both callbacks parse the body as
	 * BBKStringResponse and close the screen only when its state is "0000".
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		private BBKStringResponse postResult; 
		@Override 
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { 
			progressDialog.dismiss();
			String message = new String(responseBody);
			System.out.println("messa:"+message);
			if (StringUtils.isNoEmptyAndIsJson(message)) {
				postResult=BeanUtils.json2Bean(message, BBKStringResponse.class);
			}
			if (postResult==null||!postResult.header.state.equals("0000")) {
				return ;
			}
			PostActivity.this.finish();
		} 
		@Override 
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
				Throwable error) {  
			progressDialog.dismiss();
			// A failure with no body, such as a lost connection, just dismisses the dialog.
			if (responseBody == null) {
				return;
			}
			String message = new String(responseBody);
			if (StringUtils.isNoEmptyAndIsJson(message)) {
				postResult=BeanUtils.json2Bean(message, BBKStringResponse.class);
			}
			if (postResult==null||!postResult.header.state.equals("0000")) {
				return ;
			}
			PostActivity.this.finish();
		} 
	};

	/**
	 * Turns a gallery pick or a camera shot into a downscaled Bitmap, saves it to the cache and
	 * adds it to the grid; a cancelled result changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			return;
		}
			//从相册添加
		   if(data!=null&&data.getData()!=null){  
				String[] proj = { MediaStore.Images.Media.DATA };  
		        Cursor actualimagecursor = getContentResolver().query(data.getData(),proj,null,null,null);  
		        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		        actualimagecursor.moveToFirst();  
		        String	img_path = actualimagecursor.getString(actual_image_column_index);  
		        actualimagecursor.close();
		        if (!StringUtils.isEmpty(img_path)) {
		        	BitmapFactory.Options opts = new BitmapFactory.Options();
		        	/**
		        	 * 最关键在此，把options.inJustDecodeBounds = true;
		        	 * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outHeight时，已经包含了图片的高了
		        	 */
		        	opts.inJustDecodeBounds = true;
		        	 //此时返回bitmap为null
		        	BitmapFactory.decodeFile(img_path, opts); 
		        	// Integer division: a 400 px wide photo gives scalefactor 2 and reqHeight
		        	// twice its height, so sampling stays 1; a 3000 px wide one gives 0 and
		        	// reqHeight 0, and calculateInSampleSize then returns 4.
		        	int scalefactor = 800/opts.outWidth;
		        	int reqHeight=scalefactor*opts.outHeight;
		        	opts.inSampleSize = calculateInSampleSize(opts, 800, reqHeight);
		        	opts.inJustDecodeBounds = false;
					pickedBitmap=BitmapFactory.decodeFile(img_path, opts);
					int degree=BitmapUtils.readPictureDegree(img_path);
					if (degree!=0) {
						pickedBitmap=BitmapUtils.rotateBitmap(pickedBitmap, degree);
					}
		        }
		   }else {
			    //拍照添加
				BitmapFactory.Options opts = new BitmapFactory.Options();
	        	/**
	        	 * 最关键在此，把options.inJustDecodeBounds = true;
	        	 * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outHeight时，已经包含了图片的高了
	        	 */
	        	opts.inJustDecodeBounds = true;
	        	 //此时返回bitmap为null
	        	BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), opts); 
	        	// Same sizing as the gallery branch, applied to the camera's output file.
	        	int scalefactor = 800/opts.outWidth;
	        	int reqHeight=scalefactor*opts.outHeight;
	        	opts.inSampleSize = calculateInSampleSize(opts, 800, reqHeight);
	        	opts.inJustDecodeBounds = false;
				pickedBitmap=BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), opts);
				int degree=BitmapUtils.readPictureDegree(filePath);
				if (degree!=0) {
					pickedBitmap=BitmapUtils.rotateBitmap(pickedBitmap, degree);
				}
		   }
		
		// Only a decoded bitmap is kept, stored under a timestamp name that the publish step later
		// hashes to find the cached file.
		if (pickedBitmap != null) {
			String filePath=System.currentTimeMillis()+".jpg";
			ZImgLoaders.with(this).writeImgToSDCard(filePath, pickedBitmap, true, 50);
			// Adding at the front keeps the add cell at the end of the list.
			adapter.filepaths.addFirst(filePath);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns 1 when the image fits in reqWidth × reqHeight, otherwise the smaller of the rounded
	 * height and width ratios. Example: 3000×2000 with 800 and 0 gives heightRatio
	 * Integer.MAX_VALUE (division by zero in float) and widthRatio round(3.75) = 4, so it returns
	 * 4.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
		final int heightRatio = Math.round((float) height / (float) reqHeight);
		final int widthRatio = Math.round((float) width / (float) reqWidth);
		// Taking the smaller ratio keeps the decoded image at least about as large as requested in
		// both dimensions.
		if (heightRatio < widthRatio) {
			inSampleSize = heightRatio;
		} else {
			inSampleSize = widthRatio;
		}
		}
		return inSampleSize;
	}
	/**
	 * Opens a dialog with buttons for the camera, the gallery and closing; each button dismisses
	 * it first.
	 */
	private void showPhotoPopup() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = this.getLayoutInflater().inflate(R.layout.pop_pone, null);
		window.setContentView(view);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Button pic_btn_xc = (Button) window.findViewById(R.id.pic_btn_xc);
		Button pic_btn_pz = (Button) window.findViewById(R.id.pic_btn_pz);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
		chooseOK_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 点击照相事件
		pic_btn_pz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent cameraintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Because the photo goes to filePath, the camera result carries no data URI, which
				// sends onActivityResult to its camera branch.
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
				startActivityForResult(cameraintent, CAPTURE_CODE);
			}
		});
		// 点击从相册选择
		pic_btn_xc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				PostActivity.this.startActivityForResult(picture, IMAGE_CODE);
			}
		});
	}
	/**
	 * Removes the photo at index from the grid after the user confirms; the add cell never reaches
	 * here because its long press is ignored.
	 */
	private void showRemoveDialog(final int index) {
		DialogBuildUtils
				.with()
				.createHintDialog(this)
				.setTitle("提示:")
				.setMessage("是否移除?")
				.setLeftButton("移除", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						adapter.filepaths.remove(index);
						adapter.notifyDataSetChanged();
					}
				}).setRigthButton("取消", null).create().show();
	}
}
