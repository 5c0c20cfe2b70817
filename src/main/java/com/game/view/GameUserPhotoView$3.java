package com.game.view;

import com.game.net.HttpHandler;

class GameUserPhotoView$3 implements HttpHandler.HttpHandlerListener {
    final GameUserPhotoView owner;

    GameUserPhotoView$3(GameUserPhotoView userPhotoView) {
        this.owner = userPhotoView;
    }

    @Override
    public void onResponse(int code, String t, byte[] data) {
        switch (code) {
            case 200:
                if (data != null && data.length != 0) {
                    GameUserPhotoView.applyShowLoading(this.owner, false);
                    GameUserPhotoView.applyPhotoResponse(this.owner, data);
                } else {
                    this.owner.showError();
                }
                return;
            case 503:
                this.owner.showError();
                return;
            default:
                this.owner.showError();
                return;
        }
    }
}
