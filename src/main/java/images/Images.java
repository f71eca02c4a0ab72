package images;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The program's images. The art itself is not part of the sources: every image is a plain
 * placeholder of the size the drawing code expects, built at once so that none is ever null or
 * still loading.
 */
public class Images
{
	public static final Image BUTTON_IMAGE_NORMAL          = plain(8, 18, 0xFF3A3A3A);
	public static final Image BUTTON_IMAGE_PRESSED         = plain(8, 18, 0xFF5A5A5A);
	public static final Image BUTTON_IMAGE_NORMAL_LEFT     = plain(8, 18, 0xFF3A3A3A);
	public static final Image BUTTON_IMAGE_PRESSED_LEFT    = plain(8, 18, 0xFF5A5A5A);
	public static final Image BUTTON_IMAGE_NORMAL_RIGHT    = plain(8, 18, 0xFF3A3A3A);
	public static final Image BUTTON_IMAGE_PRESSED_RIGHT   = plain(8, 18, 0xFF5A5A5A);

	public static final Image POWER_BUTTON_ON              = plain(60, 60, 0xFF30C030);
	public static final Image POWER_BUTTON_OFF             = plain(60, 60, 0xFF404040);

	public static final Image PROCESSBAR_IMAGE_LEFT        = plain(3, 15, 0xFF404040);
	public static final Image PROCESSBAR_IMAGE_MIDDLE      = plain(1, 15, 0xFF404040);
	public static final Image PROCESSBAR_IMAGE_RIGHT       = plain(3, 15, 0xFF404040);
	public static final Image PROCESSBAR_FILLED_IMAGE_LEFT = plain(3, 15, 0xFF64D6FC);
	public static final Image PROCESSBAR_FILLED_IMAGE_MIDDLE = plain(1, 15, 0xFF64D6FC);
	public static final Image PROCESSBAR_FILLED_IMAGE_RIGHT = plain(3, 15, 0xFF64D6FC);

	public static final Image WAITING_IMAGE                = plain(40, 40, 0xFF404040);
	public static final Image WAITING_IMAGE_RED_POINT      = bar(40, 0xFFFF3030);
	public static final Image READY_IMAGE                  = plain(40, 40, 0xFF30C030);
	public static final Image WARNING_IMAGE                = plain(40, 40, 0xFFFFA000);

	public static final Image TACHO                        = plain(200, 200, 0xFF202020);
	public static final Image TACHO_ZEIGER                 = bar(200, 0xFFFF3030);
	public static final Image TACHO_ABDECKUNG              = plain(200, 200, 0x00000000);

	private static final Vector<Image> backgroundImages    = new Vector<Image>();

	/**
	 * A single-coloured image.
	 */
	private static BufferedImage plain(int width, int height, int argb)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(argb, true));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/**
	 * A transparent square with a single-coloured bar from the centre upwards, turned by the
	 * drawing code about the centre.
	 */
	private static BufferedImage bar(int size, int argb)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(argb, true));
		g.fillRect(size / 2 - size / 40 - 1, size / 10, size / 20 + 2, size / 2 - size / 10);
		g.dispose();
		return image;
	}

	/**
	 * Loads the background image; a missing or unreadable file leaves none.
	 */
	public static void loadBackgroundImage(String path)
	{
		try
		{
			Image image = ImageIO.read(new File(path));
			if (image != null)
			{
				backgroundImages.add(image);
			}
		}
		catch (Exception e)
		{
		}
	}

	public static Image getBackgroundImageAt(int index)
	{
		return backgroundImages.isEmpty() ? null : backgroundImages.get(index);
	}

	public static int getImageCount()
	{
		return Math.max(1, backgroundImages.size());
	}
}
