/*
 * Draws a line chart from the labels and integer values passed to setData. setData must be called
 * before the first draw, because onDraw indexes the arrays it stores. onDraw first draws the axes,
 * labels and grid over a plot area from y=100 down to height and from x=50 across to the width
 * minus 100. It then fills a translucent area under the values, strokes the line between them and
 * marks each point with a dot and a ring. The grid coordinates stored in Xpoint and Ypoint during
 * the draw are reused by the path and circle steps that follow.
 */
package com.example.redpacket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.example.redpacket.R;

public class BrokenLineView extends View {

    String[] Xdata;
    String[] Ydata;
    int[] data;
    int[] Ypoint;
    int[] Xpoint;
    /**
     * Baseline y in pixels: the x axis sits here and each value is measured upward from it.
     */
    int  height = 600;  //改变折线图高度
    int  textsize = 30;
    Paint paint=new Paint();
    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Rect mBound = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        paint.setColor(getResources().getColor(R.color.chart));
        paint.setStrokeWidth(3);
        //坐标系
        canvas.drawLine(50,100,50,height, paint);  //y轴
        canvas.drawLine(50,height,getWidth()-100, height, paint);  //x轴
        //绘制字体
        paint.setTextSize(textsize);
        // Ydata[1] is measured here, so Ydata needs at least two entries; the bound's height
        // centres each label on its row.
        paint.getTextBounds(this.Ydata[1], 0, this.Ydata[1].length(), mBound); //y字体
        paint.setColor(getResources().getColor(R.color.text_color));

        for (int i = 0; i < Ydata.length;i++){
            if(i!=Ydata.length-1){  //隐藏底部的杠杠
            // Rows are (height-100)/(Ydata.length-1) apart. With height 600 and six labels that is
            // 100, giving rows at 100 to 600; the last label is skipped because its row is the x
            // axis.
            canvas.drawText(this.Ydata[i],0,
                    (height-100)/(Ydata.length-1)*i+100 + mBound.height()/2, paint);
            }
        }

        paint.getTextBounds(this.Xdata[1], 0, this.Xdata[1].length(), mBound); //x字体
        for (int i = 0; i < Xdata.length+1;i++){
            if(i!=0) {  //隐藏左边的边杠
                // Label i-1 is centred under column i, so column 0, the y axis, gets no label. For
                // example, width 1000 and four labels give a step of 900/4=225 and columns at 50,
                // 275, 500, 725 and 950.
                canvas.drawText(this.Xdata[i - 1], (getWidth() - 100) / Xdata.length * i + 50 - mBound.width() / 2, height + 40, paint);
            }
        }

        paint.setColor(getResources().getColor(R.color.chart));
        for (int i = 0; i < Ydata.length;i++){
            Ypoint[i] = (height-100)/(Ydata.length-1)*i+100;
        }
        for (int i = 0; i < Ydata.length;i++){
            canvas.drawLine(50, Ypoint[i],getWidth()-50, Ypoint[i], paint);
        }

        for (int i = 0; i < Xdata.length+1;i++){
            // Xpoint needs Xdata.length+1 slots (one per column including the axis), which setData
            // allocates.
            Xpoint[i] = (getWidth()-100)/Xdata.length*i + 50;
        }
        for (int i = 0; i < Xdata.length+1;i++){
            canvas.drawLine( Xpoint[i], 100, Xpoint[i], height, paint);
        }

        //折线图
        float max = 50; //最大值
        // A value maps to height - data/max*500, so 0 lies on the axis and 50 reaches y=100 at
        // height 600; 25 lands at 350. Because max is a float, the fraction is kept.
        paint.setColor(getResources().getColor(R.color.chart));
        Path mPath=new Path();
        paint.setAlpha(60);//设置半透明
        // 这里为了连接路径
        mPath.moveTo(Xpoint[0], height);
        // Value i is placed on column i+1, so data can hold at most Xdata.length values. The path
        // starts and ends on the axis, so closing it fills the area under the line.
        for (int i = 0; i<data.length; i++){
            mPath.lineTo(Xpoint[i+1], height - data[i]/max*500);
        }
        mPath.lineTo(Xpoint[Xpoint.length-1], height);
        mPath.close();
        canvas.drawPath(mPath, paint);
        paint.setAlpha(1000);//设置不透明

       //连接各数据点的折线
        canvas.drawLine(Xpoint[0], height, Xpoint[1], height - data[0]/max*500, paint);
        // Each segment joins value i to value i+1; the line just above joins the origin to the
        // first value.
        for (int i = 0; i < data.length-1; i++){
            canvas.drawLine(Xpoint[i+1], height - data[i]/max*500, Xpoint[i+2], height - data[i+1]/max*500, paint);
        }
        /**连接点实心圆**/
        paint.setStrokeWidth(0);
        // Dots of radius 8 are drawn filled first, then rings of radius 16 in stroke style, so
        // each point shows a dot inside a ring.
        paint.setColor(getResources().getColor(R.color.red_a));
        for(int i = 0; i < data.length; i++){
            canvas.drawCircle(Xpoint[i+1], height - data[i]/max*500,8, paint);
        }/**连接点空心圆**/

        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        for(int i = 0; i < data.length; i++){
            canvas.drawCircle(Xpoint[i+1], height - data[i]/max*500,16, paint);
        }
    }


    /**
     * Keeps the array references as given and sizes the coordinate buffers; nothing here requests
     * a redraw.
     */
    public void setData(String[] Xdata,String[] Ydata,int[] data){

        this.Xdata = Xdata;
        this.Ydata = Ydata;
        this.data = data;
        Ypoint = new int[Ydata.length+1];
        Xpoint = new int[Xdata.length+1];

        }
}
