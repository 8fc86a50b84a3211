/*
 * Adapts an array of Car objects to item views, each showing the car's image decoded from a raw
 * resource. One of the two setCollection overloads fills the array, after which getCount, getItem
 * and getView read it by position.
 */
package com.selledor.ecodrive.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.ui.model.car.Car;
import com.selledor.ecodrive.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FiatCarAdapter extends BaseAdapter {

    private Context mContext;
    private Car[] cars;
    /**
     * Holds a decoded image only while getView binds it, and is cleared afterwards.
     */
    private Bitmap bitmap;

    public FiatCarAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        // With no collection set, the adapter reports no rows.
        if(cars != null) return cars.length;
        return 0;
    }

    @Override
    public Car getItem(int position) {
        return cars[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View imageView;
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(mContext);
            imageView = li.inflate(R.layout.ecodrive_car_item, parent, false);
        } else {
            imageView = (LinearLayout) convertView;
        }

        if(cars != null){
            if(cars[position] != null){
                ImageView img = (ImageView) imageView.findViewById(R.id.car_image);
                // Every bind opens and decodes the raw resource again; nothing is cached between
                // rows.
                InputStream in = mContext.getResources().openRawResource(cars[position].getImgResources());
                bitmap = bitmap(in);
                img.setImageBitmap(bitmap);
                // The stream is closed after decoding; a close failure is only reported through
                // Utils.printError, and the row is still returned.
                try {
                    in.close();
                } catch (IOException e) {
                    Utils.printError(e);
                }
                bitmap = null;
            }
        }
        return imageView;
    }

    private Bitmap bitmap(InputStream is){
        return BitmapFactory.decodeStream(is);
    }

    public void setCollection(Car[] paths) {
        // A null array is ignored, keeping any previous collection.
        if(paths != null) this.cars = paths;
    }

    public void setCollection(ArrayList<Car> paths) {
        int i = 0;
        // The list's elements are copied into a new array, so later list changes do not affect the
        // adapter; an empty list clears the collection to a count of 0, and a null list leaves it
        // unchanged.
        if(paths != null && paths.size()>0){
            cars = new Car[paths.size()];
            for (Car path : paths) {
                cars[i++] = path ;
            }
        }else{
            if(paths != null && paths.size() == 0) cars = null;
        }
    }
}
