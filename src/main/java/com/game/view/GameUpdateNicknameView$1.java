package com.game.view;

import android.os.Handler;
import android.os.Message;

import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameUserManager;

class GameUpdateNicknameView$1 extends Handler {
    final GameUpdateNicknameView owner;

    GameUpdateNicknameView$1(GameUpdateNicknameView nicknameView) {
        this.owner = nicknameView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                switch (((Integer) msg.obj).intValue()) {
                    case 1026:
                        GameAuxiliaryUtils.showToast(this.owner.activity, "注册成功");
                        break;
                    case 1027:
                        GameAuxiliaryUtils.showToast(this.owner.activity, "登录成功");
                        break;
                    case 1025:
                        this.owner.nicknameText.setText(GameUserManager.getUser(this.owner.activity).getNickname());
                        GameUpdateNicknameView.applyPanelVisible(this.owner, false);
                        GameAuxiliaryUtils.showToast(this.owner.activity, "游客登录成功");
                        break;
                }
                this.owner.dismissProgress();
                return;
            case 1:
                this.owner.dismissProgress();
                GameAuxiliaryUtils.showToast(this.owner.activity, "操作失败请重试");
                return;
            case 4:
                this.owner.dismissProgress();
                GameAuxiliaryUtils.showToast(this.owner.activity, "密码错误");
                return;
            case 3:
                this.owner.dismissProgress();
                GameAuxiliaryUtils.showToast(this.owner.activity, "用户名已存在");
                return;
            default:
                return;
        }
    }
}
