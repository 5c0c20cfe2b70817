package com.game.view;

import com.game.adapter.GamePhotoAdapter;
import com.game.bean.GamePhotoResult;

import java.util.ArrayList;

class GameUserPhotoView$4 implements Runnable {
    final GameUserPhotoView owner;
    private final GamePhotoResult photoResult;

    GameUserPhotoView$4(GameUserPhotoView userPhotoView, GamePhotoResult gamePhotoResult) {
        this.owner = userPhotoView;
        this.photoResult = gamePhotoResult;
    }

    @Override
    public void run() {
        int photoCount = this.photoResult.getTotal();
        GameUserPhotoView.applyCountText(this.owner, photoCount);
        if (photoCount > 9 * this.owner.page) {
            this.owner.moreLayout.setVisibility(0);
        }
        ArrayList<GamePhotoResult.Data> photos = this.photoResult.getData();
        if (photos != null && photos.size() != 0) {
            this.owner.photos.addAll(photos);
            this.owner.photoGrid.setAdapter(new GamePhotoAdapter(this.owner.activity, this.owner.photos));
        }
        GameUserPhotoView.applyShowLoading(this.owner, false);
    }
}
