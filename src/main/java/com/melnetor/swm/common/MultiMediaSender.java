/*
 * Uploads the media file of an image or audio chat message through FileResManager, then acts on
 * the upload result, which arrives on the main thread. On success it stores the returned URLs on
 * the message, saves it and queues a SendMsgTask to deliver it; on failure it marks the message
 * failed, notifies the UI and saves it. msg is replaced by each sendMsg call, so one instance
 * serves one message.
 */
package com.melnetor.swm.common;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.HttpTaskObserver;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.SendMsgTask;
import com.melnetor.swm.model.MsgAudio;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgImage;

import java.io.File;

public class MultiMediaSender implements FileResManager.UploadListener {
	private MsgBase msg;

	private MultiMediaSender() {

	}

	public static MultiMediaSender newInstance() {
		return new MultiMediaSender();
	}

	public void sendMsg(MsgBase msg) {
		this.msg = msg;
		FileResManager.FileType fileType = FileResManager.FileType.FT_Bin;
		String url = msg.filePath;
		// 2 = image message, 3 = audio message
		switch (msg.msgType) {
		case 2:
			MsgImage img = (MsgImage) msg;
			// A scaled copy, when present, is uploaded in place of the original.
			if (img.scaledFile != null && img.scaledFile.length() > 0) {
				url = img.scaledFile;
			}
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			String mimeType = "";
			if (!TextUtils.isEmpty(extension)) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
			// JPG is the default; a MIME type such as "image/png" matches at index 6, so it
			// becomes FT_PNG.
			fileType = FileResManager.FileType.FT_JPG;
			if (!TextUtils.isEmpty(mimeType)) {
				mimeType = mimeType.toLowerCase();
				if (mimeType.indexOf("png") > 0) {
					fileType = FileResManager.FileType.FT_PNG;
				} else if (mimeType.indexOf("bmp") > 0) {
					fileType = FileResManager.FileType.FT_BMP;
				} else if (mimeType.indexOf("gif") > 0) {
					fileType = FileResManager.FileType.FT_GIF;
				}
			}
			break;
		case 3:
			fileType = FileResManager.FileType.FT_MP3;
			break;
		default:
			break;
		}
		FileResManager.getInstance().put(url, fileType, this);
	}

	@Override
	public void onUploadEnd(int code, String url1, String url2, String localPath) {
		if (code == 0 && url1.length() > 0) {
			switch (msg.msgType) {
			case 2:
				MsgImage img = (MsgImage) msg;
				img.setUrl(url1);
				img.setThUrl(url2);
				// A scaled copy differing from the original is scheduled for deletion when the VM
				// exits.
				if (img.scaledFile != null && img.scaledFile.length() > 0) {
					if (!img.scaledFile.equals(img.filePath)) {
						File file = new File(img.scaledFile);
						file.deleteOnExit();
					}
				}
				break;
			case 3:
				MsgAudio audio = (MsgAudio) msg;
				audio.url = url1;
				break;
			// Other message types are marked failed and saved without being sent.
			default:
				msg.status = 6;
				DAOFactory.getInstance().getMsgDAO().update(msg);
				return;
			}
			DAOFactory.getInstance().getMsgDAO().update(msg);

			SendMsgTask sendMsgTask = new SendMsgTask(msg);
			HttpTaskQueue.getInstance().addTask(sendMsgTask);
		} else {
			// 6 marks the message as failed
			msg.status = 6;
			SendMsgTask task = new SendMsgTask(msg);
			HttpTaskObserver.notifyUI(task);
			DAOFactory.getInstance().getMsgDAO().update(msg);

		}
	}
}
