/*
 * Holds the account fields as read from the server's answer or from the JSON that GameUserManager
 * stores. Avatar is the only field that can change after filling, through setAvatar.
 */
package com.game.bean;

/** A community account as the server answers it (login, user info); filled by Gson. */
public class GameUser {
	private String status;
	private String uid;
	/**
	 * GameUserManager.isLogin counts a stored user as logged in only when this is non-empty.
	 */
	private String sid;
	private String userName;
	private String nickname;
	private String phone;
	private String avatar;
	private boolean visitor;
	private boolean beingFollowed;
	/**
	 * These counts are strings, so a caller must parse them before doing arithmetic or comparing
	 * them as numbers.
	 */
	private String likeCount;
	private String commentCount;
	private String photoCount;
	private String favCount;

	public String getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

	public String getSid() {
		return sid;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhone() {
		return phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isVisitor() {
		return visitor;
	}

	public boolean getBeingFollowed() {
		return beingFollowed;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getPhotoCount() {
		return photoCount;
	}

	public String getFavCount() {
		return favCount;
	}
}
