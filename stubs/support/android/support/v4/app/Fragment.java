// Stand-in for the support library's android.support.v4.app.Fragment, with its shortened member
// names: hands on to the framework android.app.Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    // onCreateView under its shortened name.
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        i();
    }

    // Runs once the view exists (onActivityCreated).
    public void i() {
    }

    // getActivity
    public Activity b() {
        return getActivity();
    }

    // getView
    public View h() {
        return getView();
    }

    // startActivity
    public void a(Intent intent) {
        startActivity(intent);
    }
}
