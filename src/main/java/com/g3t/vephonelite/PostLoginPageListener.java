package com.g3t.vephonelite;

import android.support.v4.view.dk;

class PostLoginPageListener extends dk {

    final activity_postlogin postLoginActivity;
    final android.support.v7.app.a_2 delegate;

    PostLoginPageListener(activity_postlogin postLoginActivity, android.support.v7.app.a_2 delegate) {
        this.postLoginActivity = postLoginActivity;
        this.delegate = delegate;
    }

    @Override
    public void a(int position) {
        delegate.a(position);
    }
}
