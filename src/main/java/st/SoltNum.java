/*
 * Shows a non-negative number as image digits with a rolling effect. setSoltNum splits the number
 * into decimal digits in tempNum and resets the cursor. Each drawNum call rolls a random digit
 * into the current slot of showNum until it equals the target, then moves to the next slot. Once
 * every slot matches, isOver is set and the final digits are drawn.
 */
package st;

import tools.Tools;

//用于纯数字的计分牌号
public class SoltNum extends Tools {
	float width, height;
	int imgIndex;
	float x, y;
	byte antor;
	int[] tempNum;
	int[] showNum;
	int num, index;
	boolean isOver;

	public static SoltNum getSoltNum() {
		return new SoltNum();
	}

	public void setSoltNum(int imgIndex, int num, float x, float y, byte antor) {
		this.imgIndex = imgIndex;
		this.num = num;
		this.x = x;
		this.y = y;
		// The digit image is a strip of ten equal glyphs, so one glyph is a tenth of its width.
		width = getImage(imgIndex).getWidth() / 10;
		height = getImage(imgIndex).getHeight();
		this.antor = antor;
		// Counts digits minus one: for 305, temp goes 30 then 3, so index ends at 2 and both
		// arrays get three slots.
		int index = 0;
		int temp = num;
		while (temp >= 10) {
			temp = temp / 10;
			index++;
		}
		tempNum = new int[index + 1];
		showNum = new int[index + 1];
		// Fills tempNum from the last slot backwards while dividing this.num in place, so num no
		// longer holds the original value afterwards; 305 gives {3, 0, 5}.
		tempNum[tempNum.length - 1] = this.num % 10;
		if (this.num >= 10) {
			for (int i = tempNum.length - 2; i >= 0; i--) {
				this.num = this.num / 10;
				tempNum[i] = this.num % 10;
			}
		}
		for (int i = 0; i < tempNum.length; i++) {
			System.out.println("tempNum[i]==" + tempNum[i]);
		}
		this.index = 0;
	}

	public void drawNum(boolean isLeft) {
		// showNum starts as all zeros, so a zero target digit settles at once and the cursor moves
		// on.
		if (showNum[index] != tempNum[index]) {
			showNum[index] = nextInt(10);
		} else {
			if (index < showNum.length - 1) {
				index++;
			} else {
				isOver = true;
			}
		}
		// Left mode draws from x rightward, most significant digit first; otherwise x anchors the
		// last digit and earlier digits go leftward.
		if (isLeft) {
			for (int i = 0; i < showNum.length; i++) {
				if (!isOver) {
					drawImgNum(imgIndex, showNum[i], x + i * width, y, width,
							height, TRANS_NONE);
				} else {
					drawImgNum(imgIndex, tempNum[i], x + i * width, y, width,
							height, TRANS_NONE);
				}

			}
		} else {
			for (int i = 0; i < showNum.length; i++) {
				if (!isOver) {
					drawImgNum(imgIndex, showNum[showNum.length - 1 - i], x
							- i * width, y, width, height, TRANS_NONE);
				} else {
					drawImgNum(imgIndex, tempNum[showNum.length - 1 - i], x
							- i * width, y, width, height, TRANS_NONE);
				}

			}
		}
	}
}
