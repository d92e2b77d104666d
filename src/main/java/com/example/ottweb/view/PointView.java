/*
 * Draws the last 20 scores from left to right as yellow dots joined by lines, with each 0-100
 * score mapped to a height. setScore appends a score, drops the oldest beyond 20 and redraws, and
 * it returns the new point's position when the score reaches BOOM_SCORE.
 */
package com.example.ottweb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 评分曲线: 显示最近的得分, 高分时返回爆炸动画的位置
 */
public class PointView extends View {
	/** 达到该分数时播放爆炸动画 */
	public static final int BOOM_SCORE = 80;
	private static final int MAX_POINTS = 20;

	private final LinkedList<Integer> mScores = new LinkedList<Integer>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.YELLOW);
		mPaint.setStrokeWidth(4);
	}

	/**
	 * 添加一个得分
	 *
	 * @return 高分时为该点的位置, 否则为null
	 */
	public Point setScore(int score) {
		// Clamps the score to 0-100, so 150 plots at the top and -5 at the bottom.
		score = Math.max(0, Math.min(100, score));
		mScores.addLast(score);
		if (mScores.size() > MAX_POINTS) {
			mScores.removeFirst();
		}
		invalidate();
		return score >= BOOM_SCORE ? pointAt(mScores.size() - 1) : null;
	}

	private Point pointAt(int index) {
		int step = getWidth() / MAX_POINTS;
		// Each point sits in the middle of its slot of width/20 pixels; e.g. width 400, height
		// 200, index 3 and score 80 give (70, 40).
		return new Point(index * step + step / 2, getHeight() - mScores.get(index) * getHeight() / 100);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Point last = null;
		for (int i = 0; i < mScores.size(); i++) {
			Point p = pointAt(i);
			canvas.drawCircle(p.x, p.y, 6, mPaint);
			if (last != null) {
				canvas.drawLine(last.x, last.y, p.x, p.y, mPaint);
			}
			last = p;
		}
	}
}
