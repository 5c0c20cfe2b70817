package com.game.utils;

/** The community's constants. */
public class GameConfigs {
	public static final String GAME_ID = "1";
	/** Visitor login, register and login (GameAuxiliaryUtils.requestLogin). */
	public static final String ACCOUNT_URL = "https://www.gamehost.example:8091/account/login";
	/** The rank page shows the switch between the integral and the survival rank. */
	public static final boolean SHOW_RANK_MODEL = true;
	public static final String INTEGRAL_UNIT = "分";
	public static final int MSG_TOAST_SUCCESS = 1031;
	public static final int MSG_TOAST_FAILED = 1032;
	public static final int MSG_TOAST_RETRY_RESULT = 1033;
}
