/*
 * Builds one animated effect: a constructor stores the kind and position, then init fills in image
 * ids, frame tables and starting motion for that kind. Each game tick the manager calls run to
 * advance position or frame, paint to draw the current state, and isCanRemove to decide when it
 * drops the effect from its list. All three switch on aniType, so a kind with no case in one of
 * them does nothing there, and a kind with no case in isCanRemove is never reported as finished.
 */
package effect;

import android.graphics.Bitmap;

import me.llkps.R;

import st.St_LLK;

import tools.Tools;

public class EffectAll extends Tools implements EffectType{
	
	/**
	 * Drawable resource ids; for the item and bubble kinds, num picks which one is drawn.
	 */
	int[] imageType; 
	int[] imageType2;
	/**
	 * Per-tick lookup into imageType, so repeating an entry holds that image for extra ticks.
	 */
	int[] frame;
	int[] frame2;

	
	// 用的哪个类型的效果
	byte aniType;

	// 是否是特殊添加 可覆盖
	public boolean isSpecialAdd;

	boolean isHit;// 是否命中
	int attackPower;// 攻击力
	int effectTime;// 效果时间
	int crit;// 暴击
	int faceto;// 行走方向
	
	//精灵坐标
	float x,y;
	//精灵移动的坐标
	float posx,posy;
	//精灵移动的速度
	float speed;
	//精灵帧索引
	int frameIndex,frameIndex2;
	//是否已到达屏幕中间
	boolean isTurn;
	//判断是左入还是右入
	byte type;
	//每个精灵的数值
	int num;
	//图片数组
	Bitmap[][] bitmaps; 
	
	int drawlevel;
	
	//构造函数
	public EffectAll(byte aniType, float x, float y, int drawlevel) {
		this.aniType = aniType;
		this.x = x;
		this.y = y;
		this.drawlevel = drawlevel;
		init();
	}
	
	public EffectAll(byte aniType, float x, float y, boolean isSpecialAdd) {
		this.aniType = aniType;
		this.x = x;
		this.y = y;
		this.isSpecialAdd = isSpecialAdd;
		init();
	}

	public EffectAll(byte aniType, float x, float y, int num,
			boolean isSpecialAdd) {
		this.aniType = aniType;
		this.x = x;
		this.y = y;
		this.num = num;
		this.isSpecialAdd = isSpecialAdd;
		init();
	}
	 
	//初始化各种参数
	public void init() {
		switch (aniType) {
		// Sets up a flight toward a fixed target near the bottom.
		case EFFECT_道具:
		 
			//道具飞向底部
			imageType = new int[] { R.drawable.ui_6, 
					R.drawable.ui_8, 
					R.drawable.ui_10 };
			//设置坐标
			posx = scaleSzieX(340f);
			posy = scaleSzieY(780f);
			//根据方向比例计算横向速度
			float tempw = posx-x;
			float temph = posy-y;
			float ratio = tempw/temph;
			if (ratio <1){ 
				speed = 20*ratio;
			}else {
				speed = 20/ratio;
			}
			 
			break;
		case EFFECT_准备开始:
			// type 0 enters from off the left edge; any other value enters from off the right.
			type = (byte) nextInt(2);
			if (type == 0) {
				x =- scaleSzieX(50f);
			} else {
				x =SCREEN_WIDTH + scaleSzieX(50f);
			}
			y =SCREEN_HEIGHT_H;
			break;
		case EFFECT_恭喜通关:
			imageType = new int[] { R.drawable.tg_0, R.drawable.tg_1, 
					R.drawable.tg_2, R.drawable.tg_3, R.drawable.tg_4, R.drawable.tg_5, R.drawable.tg_6};
			 
			// Images 0 to 5 each show for two ticks, then image 6 is held; run stops at the last
			// entry, and isCanRemove has no case for this kind.
			frame = new int[] {  0, 0, 
								 1, 1, 
								 2, 2, 
								 3, 3, 
								 4, 4, 
								 5, 5, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6 };

			break;
		case EFFECT_加分:
		 
			 // Remembers the starting height so isCanRemove can measure how far the score has
			 // risen.
			 posy = y;
			break;
		case EFFECT_泡泡:
			imageType = new int[] { R.drawable.bj_4, R.drawable.bj_3, R.drawable.bj_2,
				R.drawable.bj_1 }; 
			 // posy is reused here as the upward speed per tick.
			 posy= nextInt(2, 10);
			break;
		case EFFECT_游戏失败:
			imageType = new int[] { R.drawable.g_7, R.drawable.g_8, 
					R.drawable.g_9, R.drawable.g_10, R.drawable.g_11, R.drawable.g_12, R.drawable.g_13};
			 
			// 52 entries, so isCanRemove reports finished once frameIndex reaches 51.
			frame = new int[] {  0, 0, 
								 1, 1, 
								 2, 2, 
								 3, 3, 
								 4, 4, 
								 5, 5, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6, 6, 6, 
								 6, 6, 6, 6 };

			break;
		case EFFECT_游戏胜利:
			imageType = new int[] { R.drawable.g_0, R.drawable.g_1, 
					R.drawable.g_2, R.drawable.g_3, R.drawable.g_4, R.drawable.g_5, R.drawable.g_6};
			 
			frame = new int[] {  0, 0, 
					 1, 1, 
					 2, 2, 
					 3, 3, 
					 4, 4, 
					 5, 5, 
					 6, 6, 6, 6, 6, 6, 
					 6, 6, 6, 6, 6, 6, 
					 6, 6, 6, 6, 6, 6, 
					 6, 6, 6, 6, 6, 6, 
					 6, 6, 6, 6, 6, 6, 
					 6, 6, 6, 6, 6, 6, 
					 6, 6, 6, 6 };

			break;
		case EFFECT_消除:

			imageType = new int[] { R.drawable.c_13, R.drawable.c_14,
					R.drawable.c_15};
			frame = new int[] { 0, 0,
								1, 1,
								2, 2};
		 
			 
			break;
		}

		// Calls getImage once for each listed resource id before the first paint.
		int i = 0;
		if (imageType != null) {
			while (i < imageType.length) {
				getImage(imageType[i]);
				i++;
			}
		}
		i = 0;
		if (imageType2 != null) {
			while (i < imageType2.length) {
				getImage(imageType2[i]);
				i++;
			}
		}
	}

	// 运行
	public void run() {
		switch (aniType) {		 
		case EFFECT_加分:// 加分
			y -= 1;
			break;
		case EFFECT_道具:// 道具
		 
			
			y += 20;
			x += speed;
			break;
		case EFFECT_泡泡:// 泡泡
			y -= posy;
			break;
		case EFFECT_恭喜通关:
			if(frameIndex<frame.length-1){
				frameIndex++;
			}
			break;
		case EFFECT_消除:
		case EFFECT_游戏胜利:
		case EFFECT_游戏失败:
			frameIndex++;
			break;
		case EFFECT_通关动物:			
			// frameIndex serves as a rotation angle here, turning 20 degrees per tick and wrapping
			// at 360.
			frameIndex+=20;
			frameIndex %=360;
			y -= 10;
			x += 20;
			break;
		case EFFECT_准备开始:
			// Slides 50 per tick toward the horizontal centre and clamps there; once centred,
			// after 20 more ticks it climbs 80 per tick until isCanRemove sees it above the top.
			if (type == 0) {
				x +=50;
				if (x > SCREEN_WIDTH_H) {
					x = SCREEN_WIDTH_H;
					isTurn = true;
				}
			} else {
				x -= 50;
				if (x < SCREEN_WIDTH_H) {
					x = SCREEN_WIDTH_H;
					isTurn = true;
				}
			}
			if (isTurn) {
				frameIndex++;
				if (frameIndex > 20) {
					y -= 80;
				}
			}
			break;

		}
	}

	// 渲染画面
	public void paint() {
		switch (aniType) { 
		case EFFECT_道具:// 道具
		 
			 
			drawImage(imageType[num], x, y, CENTER, TRANS_NONE);  
			break;
		case EFFECT_加分:// 加分
			 
			drawImage(R.drawable.ui_15, x, y, TL, TRANS_NONE);	 
			 // The digit strip image is split into ten equal-width cells.
			 float w = getImage(R.drawable.ui_14).getWidth()/10;
			 float h = getImage(R.drawable.ui_14).getHeight();
			drawImgNum(R.drawable.ui_14, num, x+scaleSzieX(30f), y, w, h, TRANS_NONE);
			 
			break;
		case EFFECT_泡泡:// 泡泡	 
			drawImage( imageType[num], x, y,  BL, TRANS_NONE);	 
			break;
		case EFFECT_准备开始:
			canvas.drawColor(0xa7000000);
			drawImage(R.drawable.g_14, x, y, CENTER, TRANS_NONE);
			// Two-digit values are shifted left so the number sits over the badge.
			if(num>=10){
				drawImgNum(R.drawable.g_15, num, x-scaleSzieX(23f), y, CENTER);
			}else{
				drawImgNum(R.drawable.g_15, num, x, y, CENTER);
			}
			
			break;
		case EFFECT_消除:
			// Drawn 11 scaled units up and to the left of the given point.
			drawImage(imageType[frame[frameIndex]], x-scaleSzieX(11f), y-scaleSzieY(11f), TL, TRANS_NONE);
			break;
		case EFFECT_游戏胜利:
		case EFFECT_游戏失败:
		case EFFECT_恭喜通关:
			drawImage(imageType[frame[frameIndex]], x, y, CENTER, TRANS_NONE);
			break;
		case EFFECT_通关动物:// 通关动物	 
			
			drawRotationBitmap(St_LLK.iconsData[num], x, y, scaleSzieX(33f), scaleSzieY(33f), frameIndex) ;
			break;
		}
	}

	// 是否能移除
	public boolean isCanRemove() {
		switch (aniType) {
		case EFFECT_消除:
		case EFFECT_游戏胜利:
		case EFFECT_游戏失败:
			if (frameIndex >= frame.length - 1) {
				return true;
			}
			break;
		case EFFECT_准备开始:
			if (y < 0) {
				return true;
			}
			break;
		case EFFECT_加分:
			// With y dropping 1 per tick, this becomes true after 21 ticks.
			if (Math.abs(y - posy) > 20) {
				return true;
			}
			break;
		case EFFECT_道具:// 道具
			if (y > scaleSzieY(780f)) {
				return true;
			}
			break;
		case EFFECT_泡泡:// 泡泡			
			if (y <0) {
				return true;
			}
			break;
		case EFFECT_通关动物: 
			if(x > SCREEN_WIDTH ){
				return true;
			}
			break;
		}
		return false;
	}
 
}
