/*
 * Manages three image slots, each pairing an ImageView with a JPEG path under FILE_PATH, and fills
 * them from the camera, the system picker or a JSON list of file paths. A caller picks a slot with
 * setCurrentIndex and then asks getCamIntent or getGalleryIntent for an intent; both first call
 * initName, which gives that slot a timestamped file name. After the result comes back, the
 * matching onCameraResult, onGalleryResult or onCusGalleryResult writes the picture to the slot's
 * file, shows a reduced copy, sets the slot's hasImg flag and makes the next slot's view visible.
 * onCameraResult reads strImgPath, which only cameraMethod sets, so the camera intent must be
 * built first.
 */
package com.solderio.parent.helper;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.util.BitmapUtil;
import com.solderio.parent.util.FileUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ImageHelper {
	/* ---------------------------------------------------------------------- */
	/**
	 * Constants
	 */
	String FILE_PATH = FileUtil.getSDPath() + "/Baby/multimedia/CONSDCGMPIC/";
	/* ---------------------------------------------------------------------- */
	/**
	 * Private Members
	 */
	private String strImgPath = "";
	/**
	 * Default slot file, used until initName or onCameraResult replaces it; getImg1 returns
	 * whatever value it holds last.
	 */
	private String uploadImgPath1 = FILE_PATH + "tmp.jpg";
	private String uploadImgPath2 = FILE_PATH + "tmp2.jpg";
	private String uploadImgPath3 = FILE_PATH + "tmp3.jpg";
	/**
	 * Set to true when a result fills the slot; only clearSelected resets the flags, and it leaves
	 * the path fields unchanged.
	 */
	private boolean blHasImg1 = false;
	private boolean blHasImg2 = false;
	private boolean blHasImg3 = false;
	/**
	 * Slot number from 1 to 3 that initName renames; it starts at 1.
	 */
	private int index = 1;

	private Context context;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;

	/* ---------------------------------------------------------------------- */
	/**
	 * Constructors
	 */
	public ImageHelper(Context ctx, ImageView img1, ImageView img2,
			ImageView img3) {
		this.context = ctx;
		this.img1 = img1;
		this.img2 = img2;
		this.img3 = img3;
	}

	/* ---------------------------------------------------------------------- */
	/**
	 * Private Methods
	 */
	private Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		return intent;
	}

	private void initName() {
		// Current time in milliseconds names the file, so timestamp 123 with index 2 gives
		// FILE_PATH + "123_2.jpg"; the folder is then created so later createNewFile calls have a
		// parent.
		Date dt = Calendar.getInstance().getTime();
		long lg = dt.getTime();
		switch (index) {
		case 1:
			uploadImgPath1 = FILE_PATH + lg + "_1.jpg";
			break;
		case 2:
			uploadImgPath2 = FILE_PATH + lg + "_2.jpg";
			break;
		case 3:
			uploadImgPath3 = FILE_PATH + lg + "_3.jpg";
			break;
		}
		File f = new File(FILE_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/* ---------------------------------------------------------------------- */
	/**
	 * Getters and Setters
	 */
	public void setCurrentIndex(int index) {
		// Values outside 1..3, such as 0 or 4, are ignored and the previous slot stays current.
		if (index > 0 && index <= 3) {
			this.index = index;
		}
	}

	// 相机调用
	public Intent getCamIntent() {
		// initName renames the current slot first, but the camera writes to the separate
		// strImgPath that cameraMethod builds; onCameraResult later points the slot at that file.
		this.initName();
		return this.cameraMethod();
	}

	// 图库调用
	public Intent getGalleryIntent() {
		this.initName();
		return this.doPickPhotoFromGallery();
	}

	public void clearSelected() {
		blHasImg1 = false;
		blHasImg2 = false;
		blHasImg3 = false;
	}

	/**
	 * Decodes the camera file with EXIF rotation, makes it the slot's path, saves it again and
	 * shows a reduced copy; any nImgIndex other than 1 or 2 is treated as slot 3, and filling slot
	 * N shows slot N+1's view.
	 */
	public void onCameraResult(int nImgIndex) {
		try {
			Bitmap photo = getImage(strImgPath);
			String picPath = "";
			if (nImgIndex == 1) {
				uploadImgPath1 = strImgPath;
				picPath = uploadImgPath1;
			} else if (nImgIndex == 2) {
				uploadImgPath2 = strImgPath;
				picPath = uploadImgPath2;
			} else {
				uploadImgPath3 = strImgPath;
				picPath = uploadImgPath3;
			}

			ImageView imgView = null;
			if (nImgIndex == 1) {
				imgView = this.img1;
				blHasImg1 = true;
				if (this.img2 != null) {
					this.img2.setVisibility(View.VISIBLE);
				}
			} else if (nImgIndex == 2) {
				imgView = this.img2;
				blHasImg2 = true;
				if (this.img3 != null) {
					this.img3.setVisibility(View.VISIBLE);
				}
			} else {
				if (this.img3 != null) {
					imgView = this.img3;
					blHasImg3 = true;
				}
			}

			File file = new File(picPath);
			if (!file.exists()) {
				file.createNewFile();
			}

			// The rotated bitmap is compressed back into the camera file itself, and the view
			// shows a small bitmap read back from that file, not the full-size photo.
			BitmapUtil.compressBmpToFile(photo, file);
            Bitmap bmpNew = BitmapUtil.readSmallBitmapByPath(context, picPath, 16384);
			if (photo != null && imgView != null) {
				imgView.setImageBitmap(bmpNew);
				imgView.setVisibility(View.VISIBLE);
			}

			// Only the full-size decode is recycled; bmpNew stays referenced by the ImageView.
			if (photo != null && !photo.isRecycled()) {
				photo.recycle();
			}

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(BaseApplication.getInstance(), e.getMessage());
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
			MobclickAgent.reportError(BaseApplication.getInstance(), oom.getMessage());
		}
	}

	/**
	 * The "path" extra holds a JSON array of file paths; they fill slots starting at index, so
	 * index 2 with three paths puts the first in slot 2, the second in slot 3 and ignores the
	 * third. initName renames the slot held in the field index, not the one in this parameter.
	 */
	public void onCusGalleryResult(Intent data, int index) {
		if (data != null) {
			String json = data.getStringExtra("path");
			if (!TextUtils.isEmpty(json)) {
				try {
					Gson gson = new Gson();
					ArrayList<String> paths = gson.fromJson(json,
							ArrayList.class);
					if (paths != null) {
						ImageView imgView = null;
						initName();
						if (index == 1) {
							// The i <= 2 bound caps this branch at three paths, one for each slot.
							for (int i = 0; i < paths.size() && i <= 2; i++) {
								String path = paths.get(i);
								String picPath = "";
								if (i == 0) {
									picPath = uploadImgPath1;
									imgView = this.img1;
									blHasImg1 = true;
									if (this.img2 != null) {
										this.img2.setVisibility(View.VISIBLE);
									}
								} else if (i == 1) {
									picPath = uploadImgPath2;
									imgView = this.img2;
									blHasImg2 = true;
									if (this.img3 != null) {
										this.img3.setVisibility(View.VISIBLE);
									}
								} else if (i == 2) {
									picPath = uploadImgPath3;
									imgView = this.img3;
									blHasImg3 = true;
								}
								// If a slot's view is null, the loop stops, and no later path is
								// copied.
								if (imgView != null) {
									if (!TextUtils.isEmpty(picPath)) {
										File file = new File(picPath);
										if (!file.exists()) {
											file.createNewFile();
										}
										BitmapUtil.saveBmpToFile(path, file);
										// The preview is read from the source path, while the copy
										// goes to the slot file.
										Bitmap bmpNew = BitmapUtil.readSmallBitmapByPath(context, path, 16384);
										setImage(imgView, bmpNew);
									}
								} else {
									break;
								}
							}
						} else if (index == 2) {
							for (int i = 0; i < paths.size() && i <= 1; i++) {
								String path = paths.get(i);
								String picPath = "";
								if (i == 0) {
									picPath = uploadImgPath2;
									imgView = this.img2;
									blHasImg2 = true;
									if (this.img3 != null) {
										this.img3.setVisibility(View.VISIBLE);
									}
								} else if (i == 1) {
									picPath = uploadImgPath3;
									imgView = this.img3;
									blHasImg3 = true;
								}
								if (imgView != null) {
									if (!TextUtils.isEmpty(picPath)) {
										File file = new File(picPath);
										if (!file.exists()) {
											file.createNewFile();
										}
										BitmapUtil.saveBmpToFile(path, file);
										Bitmap bmpNew = BitmapUtil.readSmallBitmapByPath(context, path, 16384);
										setImage(imgView, bmpNew);
									}
								} else {
									break;
								}
							}
						} else if (index == 3) {
							// Only the first path is used, because slot 3 is the last slot.
							for (int i = 0; i < paths.size() && i <= 0; i++) {
								String path = paths.get(i);
								imgView = this.img3;
								blHasImg3 = true;
								File file = new File(uploadImgPath3);
								if (!file.exists()) {
									file.createNewFile();
								}
								BitmapUtil.saveBmpToFile(path, file);
								Bitmap bmpNew = BitmapUtil.readSmallBitmapByPath(context, path, 16384);
								setImage(imgView, bmpNew);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MobclickAgent.reportError(BaseApplication.getInstance(), e.getMessage());
				} catch (OutOfMemoryError oom) {
					MobclickAgent.reportError(BaseApplication.getInstance(), oom.getMessage());
				}
			}
		}
	}

	/**
	 * A null bitmap leaves the view and its visibility unchanged.
	 */
	public void setImage(ImageView imgView, Bitmap photo) {
		if (photo != null) {
			imgView.setImageBitmap(photo);
			imgView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Decodes the full bitmap from the picked content Uri; if decoding throws, the error is
	 * swallowed, photo stays null and nothing is written or shown.
	 */
	public void onGalleryResult(Intent data, int nImgIndex) {
		Uri originalUri = data.getData();
		ContentResolver resolver = context.getContentResolver();
		Bitmap photo = null;
		try {
			photo = MediaStore.Images.Media.getBitmap(resolver,
					originalUri);
		} catch (Exception e) {
		}
		if (photo != null) {
			String picPath = "";
			if (nImgIndex == 1) {
				picPath = uploadImgPath1;
			} else if (nImgIndex == 2) {
				picPath = uploadImgPath2;
			} else {
				// Any nImgIndex other than 1 or 2 falls through to slot 3.
				picPath = uploadImgPath3;
			}
			ImageView imgView;
			if (nImgIndex == 1) {
				imgView = this.img1;
				blHasImg1 = true;
				if (this.img2 != null) {
					this.img2.setVisibility(View.VISIBLE);
				}
			} else if (nImgIndex == 2) {
				imgView = this.img2;
				blHasImg2 = true;
				if (this.img3 != null) {
					this.img3.setVisibility(View.VISIBLE);
				}
			} else {
				imgView = this.img3;
				blHasImg3 = true;
			}

			// The folder is created here as well, since this path does not go through initName.
			File f = new File(FILE_PATH);
			if (!f.exists()) {
				f.mkdirs();
			}

			File file = new File(picPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					MobclickAgent.reportError(BaseApplication.getInstance(), e.getMessage());
				}
			}

			try {
				BitmapUtil.compressBmpToFile(photo, file);
                Bitmap bmpNew = BitmapUtil.readSmallBitmapByPath(context, picPath, 16384);
				if (photo != null) {
					imgView.setImageBitmap(bmpNew);
					imgView.setVisibility(View.VISIBLE);
				}
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
				MobclickAgent.reportError(BaseApplication.getInstance(), oom.getMessage());
			}

			if (photo != null && !photo.isRecycled()) {
				photo.recycle();
			}
		}
	}

	/**
	 * Single-slot variant: it always writes to uploadImgPath1 and changes no view and no hasImg
	 * flag.
	 */
	public void onGalleryResult(Intent data) {
		Uri originalUri = data.getData();
		ContentResolver resolver = context.getContentResolver();
		Bitmap photo = null;
		try {
			photo = MediaStore.Images.Media.getBitmap(resolver,
					originalUri);
		} catch (Exception e) {
		}
		if (photo != null) {
			String picPath = uploadImgPath1;

			File f = new File(FILE_PATH);
			if (!f.exists()) {
				f.mkdirs();
			}

			File file = new File(picPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					MobclickAgent.reportError(BaseApplication.getInstance(), e.getMessage());
				}
			}

			try {
				BitmapUtil.compressBmpToFile(photo, file);
				if (photo != null && !photo.isRecycled()) {
					photo.recycle();
				}
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
				MobclickAgent.reportError(BaseApplication.getInstance(), oom.getMessage());
			}
		}
	}

	/**
	 * getPhotoPickIntent only builds an intent, so the catch block has nothing to catch from it,
	 * and the method returns that intent.
	 */
	public Intent doPickPhotoFromGallery() {
		Intent intent = null;
		try {
			intent = this.getPhotoPickIntent();
		} catch (ActivityNotFoundException e) {

		}

		return intent;
	}

	public boolean hasImg1() {
		return blHasImg1;
	}

	public boolean hasImg2() {
		return blHasImg2;
	}

	public boolean hasImg3() {
		return blHasImg3;
	}

	public String getImg1() {
		return uploadImgPath1;
	}

	public String getImg2() {
		return uploadImgPath2;
	}

	public String getImg3() {
		return uploadImgPath3;
	}

    /**
     * Reads the EXIF orientation, decodes the file through BitmapUtil.revitionImageSize and
     * rotates the result; for example, ORIENTATION_ROTATE_90 on a 4000x3000 decode yields
     * 3000x4000. It returns null when the file does not exist.
     */
    private Bitmap getImage(String path) {
        ExifInterface exifInterface = null;
        int degree = 0;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap resizeBmp = null;
        File mfile = new File(path);
        if (mfile.exists()) {
            if (exifInterface != null) {
                int ori = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        degree = 0;
                        break;
                }
            }
            try {
                resizeBmp = BitmapUtil.revitionImageSize(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Orientations other than 90, 180 or 270 give degree 0, so no rotated copy is made.
            if (degree != 0) {
                Matrix m = new Matrix();
                m.postRotate(degree);
                resizeBmp = Bitmap.createBitmap(resizeBmp, 0, 0,
                        resizeBmp.getWidth(), resizeBmp.getHeight(), m,
                        true);
            }
        }
        return resizeBmp;
    }

	/**
	 * Full path of the file the last camera intent asked the camera app to write.
	 */
	public String getCameraImagePath() {
		return strImgPath;
	}

	@SuppressLint("SimpleDateFormat")
	private Intent cameraMethod() {

		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is a yyyyMMddHHmmss timestamp plus ".jpg", prefixed by the empty userId;
		// the folder is created so the camera app can write into it.
		strImgPath = FILE_PATH;
		String userId = "";
		String pictureName = userId + new SimpleDateFormat(
				"yyyyMMddHHmmss").format(new Date()) + ".jpg";
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, pictureName);
		// strImgPath must hold the full file path, because onCameraResult decodes it after the
		// camera returns.
		strImgPath = strImgPath + pictureName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		return imageCaptureIntent;
	}
}
