/*
 * Builds a tree of 2D layout nodes from an XML file, then draws, scrolls, updates and frees it
 * through recursive walks over the same links. load reads the file from external storage, an
 * expansion archive or the app assets, and hands the root element to loadNode. loadNode turns each
 * element's attributes into position, size, image or animation, font and text, links nodes by
 * first-child and next-sibling references, and nests included files. init then calls the optional
 * listener once per node. At runtime each node's xspeed/yspeed scales scroll offsets for parallax,
 * and the listener, when set, also creates the node instances and receives draw and dispose hooks.
 */
package com.prilanor.engine;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CLayoutObjXNA {
	private static final String TAG = "PRILANOR";
	/**
	 * Optional hook object: when set it creates every node during loading and is called on load,
	 * init, draw and dispose of each node.
	 */
	CLayOutObjListener listener;
	public CAnimObject anim;
	public GameActivity mainGame;
	
	public Vector2 pos;
	public int Height;
	public int Width;
	/**
	 * Set by loadNode when the XML gives a nonzero width/height, so a later setImage/setAnim keeps
	 * the explicit size instead of the texture size.
	 */
	public boolean dontSetWidth=false;
	public boolean dontSetHeight=false;
	public int Left;
	public int Top;
	/**
	 * Parallax factors: addOffset/addOffsetAll multiply incoming scroll by these, and loadNode
	 * multiplies page offsets by them; 1 moves with the scroll unchanged.
	 */
	public float xspeed=1,yspeed=1;
	public float rotation;
	public float alpha=1;
	public Texture2D image = null;
	public SpriteFont font=null;
	public Rectangle rectangle;
	public int spriteEffects = SpriteEffects.None;
	public String text;
	/**
	 * Accumulated scroll offset, added to pos by drawAll and by the hit tests; draw ignores it.
	 */
	public float XOffset,YOffset;
	public float ParentYOffset, ParentXOffset;
	public BlendState blendState = BlendState.AlphaBlend;
	public boolean visible=true;
	/**
	 * Scratch objects overwritten on every draw call, so their values mean nothing between calls.
	 */
	Vector2 tmpVector2 = new Vector2();
	Color tmpColor = new Color(Color.White);
	public boolean dontScaleOrigin=false;
	Vector2 posi = new Vector2();

	/**
	 * Tree links: childobj is the first child, nextobj/prevobj walk the sibling list, and
	 * parentobj points back to the owning node.
	 */
	public CLayoutObjXNA nextobj=null;
	public CLayoutObjXNA prevobj=null;
	public CLayoutObjXNA childobj=null;
	public CLayoutObjXNA parentobj=null;
	public String name;

	public CLayoutObjXNA(GameActivity mGame) {
		mainGame=mGame;
		pos = new Vector2(); 
		rectangle = new Rectangle();
	}

	/**
	 * Takes the size of the texture the animation returns at this moment, unless an explicit XML
	 * size locked that dimension.
	 */
	public void setAnim(CAnimObject Anim) {
		anim = Anim;
			if (anim != null) {
				if (!dontSetWidth){
					Width = anim.getTexture().Width;
				}
				if (!dontSetHeight){
					Height = anim.getTexture().Height;
				}
			}
}
	public void setImage(Texture2D Texture) {
		image = Texture;
			if (image != null) {
				if (!dontSetWidth){
					Width = image.Width;
				}
				if (!dontSetHeight){
					Height = image.Height;
				}
			}
}

	/**
	 * Applies the alpha to this node, its whole child subtree and every following sibling with
	 * their subtrees.
	 */
	public void setAlphaAll(float alpha) {
	if (childobj != null)
		childobj.setAlphaAll(alpha);
	if (nextobj != null) {
		nextobj.setAlphaAll(alpha);
	}
	this.alpha=alpha;
}
	/**
	 * Unlike setAlphaAll this skips this node's siblings, but the child's setAlphaAll still
	 * reaches all of this node's children through their sibling chain.
	 */
	public void setAlpha(float alpha) {
		if (childobj != null)
			childobj.setAlphaAll(alpha);
		this.alpha=alpha;
	}



	/**
	 * With a font, a non-empty text resizes the node to the measured string, overriding any
	 * explicit XML size; without a font the size is left alone.
	 */
	public void setText(String text) {
		this.text = text;
		if (this.text.length() > 0 && font != null) {
			Vector2 out = font.MeasureString(text);
			Width = (int) out.X;
			Height = (int) out.Y;
		}
	}
	
	public void setListener(CLayOutObjListener inListener) {
		listener=inListener;

	}

	/**
	 * The point is tested as a 1x1 box against the node rectangle shifted by the scroll offset.
	 */
	public boolean pointInObj(float iLeft, float iTop) {
		return MathHelper.collision2D(iLeft, iTop, 1, 1, pos.X + XOffset, pos.Y + YOffset, Width, Height);
	}

	public boolean quadInObj(float iLeft, float iTop, float Width, float Height) {
		return MathHelper.collision2D(iLeft, iTop, Width-1, Height, pos.X + XOffset, pos.Y + YOffset, this.Width, this.Height);
	}

	/**
	 * Both rectangles include their own XOffset/YOffset, so the two nodes are compared in the same
	 * scrolled space.
	 */
	public boolean objInObj(CLayoutObjXNA colObj) {
		return MathHelper.collision2D(colObj.pos.X + colObj.XOffset, colObj.pos.Y + colObj.YOffset, colObj.Width, colObj.Height, pos.X + XOffset, pos.Y + YOffset, Width, Height);
	}

	/**
	 * Fills node from one DOM node, then recurses into its DOM children with this node's absolute
	 * Left/Top and speeds as their base. The order matters: speeds are settled before pagex/pagey
	 * use them, position before an include loads, and font before text is measured.
	 */
	void loadNode(CLayoutObjXNA node,  Node root, int x, int y, float xParentspeed,float yParentspeed, boolean dontScaleOrig) {
		
		String name = root.getNodeName();
		node.xspeed=xParentspeed;
		node.yspeed=yParentspeed;
		// A missing or zero width leaves Width at 0 and dimension unlocked, so a later image or
		// animation sets it.
		node.Width = MiscHelper.parseIntegerOfNodeAttribute(root, "width");
		if (node.Width!=0)
			node.dontSetWidth=true;
		node.Height = MiscHelper.parseIntegerOfNodeAttribute(root, "height");
		if (node.Height!=0)
			node.dontSetHeight=true;
		node.dontScaleOrigin = dontScaleOrig;
		// Only a value that parses to 0 hides the node; a non-numeric value makes Integer.parseInt
		// throw.
		String Val = MiscHelper.parseStringOfNodeAttribute(root, "visible");
		if (Val.length()>0 && Integer.parseInt(Val)==0)
			node.visible=false;
		
		int fontsize=0;
		Val = MiscHelper.parseStringOfNodeAttribute(root, "fontsize");
		if (Val.length()>0)
			fontsize = Integer.parseInt(Val);		
		// fontsize is read first so it can override the loaded font's Height right after loading.
		Val = MiscHelper.parseStringOfNodeAttribute(root, "font");
		if (Val.length()>0){
			node.font= mainGame.Content.LoadSpriteFont(Val);
			if (fontsize!=0){
				node.font.Height=fontsize;
			}
		}

		// The element name picks the content: "image" loads a static texture, "media" builds an
		// animation at the given fps; other names get neither.
		if (name.equalsIgnoreCase("image")) {
			String Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"source");
			if (Value.length() > 0) {
				try {
					node.setImage(mainGame.Content.LoadManagedTexture2D(Value));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}else if (name.equalsIgnoreCase("media")) {
				String Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"source");
				if (Value.length() > 0) {
					CAnimObject newAnim = new CAnimObject(node.mainGame);
					int fps = MiscHelper.parseIntegerOfNamedNodeMapItem(root.getAttributes(),"fps");
					newAnim.init(Value, fps, -1);
					node.setAnim(newAnim);
				}		
		}
		// Speed starts as the parent's, then xspeed/yspeed override an axis, and "speed" overrides
		// both; e.g. xspeed="2" speed="0.5" ends with both at 0.5.
		String Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"xspeed");
		if (Value.length() > 0)
			node.xspeed = Float.parseFloat(Value);

		Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"dontScaleOrigin");
		if (Value.length() > 0) 
			node.dontScaleOrigin = (Value.charAt(0)=='1') || Boolean.parseBoolean(Value);

		Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"blitting");
		if (Value.length() > 0 && Value.equalsIgnoreCase("Add"))
			node.blendState = BlendState.Additive;

		// The XML gives degrees, stored as radians for drawing.
		node.rotation = MiscHelper.parseFloatOfNamedNodeMapItem(root.getAttributes(),"rotate");
		if (node.rotation != 0){
			node.rotation=MathHelper.toRadians(node.rotation);
		}
		
		// Alpha is written as a percentage: alpha="50" gives 0.5.
		Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"alpha");
		if (Value.length() >0 )
			node.alpha = Float.parseFloat(Value) / 100;
		
		Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"yspeed");
		if (Value.length() > 0)
			node.yspeed = Float.parseFloat(Value);

		Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"speed");
		if (Value.length() > 0) {
			node.xspeed = Float.parseFloat(Value);
			node.yspeed = node.xspeed;
		}

		// page offsets are given in pages of 2048 units, scaled by the node speed
		float posx = 0, posy = 0;		
		// Example: pagex="1" with xspeed 0.5 gives posx = 1 * 2048 * 0.5 = 1024.
		Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"pagex");
		if (Value.length() > 0) 
			posx = Float.parseFloat(Value) * 2048.0F * node.xspeed;

		Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"pagey");
		if (Value.length() > 0) 
			posy = Float.parseFloat(Value) * 2048.0F * node.yspeed;

		// left/top are relative to the parent's absolute position, so stored coordinates are
		// absolute; e.g. parent at x=100, left="20" gives Left 120.
		node.pos.Y = node.Top = (int) (MiscHelper.parseIntegerOfNodeAttribute(root, "top") + y + posy );
		node.pos.X = node.Left = (int) (MiscHelper.parseIntegerOfNodeAttribute(root, "left") + x + posx);

		// An include is loaded once this node's place is known, so its content sits at the include.
		if (name.equalsIgnoreCase("include")) {
			Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"source");
			if (Value.length() > 0) {
				if (listener!=null)
					node.childobj = listener.getNewInstance(mainGame);
				else
					node.childobj = new CLayoutObjXNA(mainGame);
				// parentobj is assigned after load because load clears all four links of the
				// instance it fills.
				node.childobj.load(Value, node.Left, node.Top, node.xspeed, node.yspeed);
				node.childobj.parentobj = node;
			}
		}

		Value = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"text");
		if (Value.length() > 0) 
			node.setText(Value);
		
		node.name = MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"name");

		// Called after all attributes are applied but before the DOM children are loaded.
		if (listener!=null){
			listener.onLoadElement(name, node, root);
		}
		
		if (root.hasChildNodes()) {
			Node cur = root.getFirstChild();
			int index=0;
			CLayoutObjXNA curChild, lastChild=node;
			
			// Descends the first-child chain so the DOM children are attached below any subtree an
			// include created rather than replacing it; their parentobj still names this node.
			while (lastChild.childobj!=null){
				lastChild=lastChild.childobj;
			}
			curChild=lastChild;
			
			// Every DOM child node is passed to loadNode, each in its own new instance chained as
			// the next sibling of the previous one.
			if (cur != null) {
				if (listener!=null)
					curChild.childobj = listener.getNewInstance(mainGame);
				else
					curChild.childobj = new CLayoutObjXNA(mainGame);
				curChild = curChild.childobj;
				curChild.parentobj = node;
			}
			NodeList nodel = root.getChildNodes();
			int len = nodel.getLength();
				while (cur!=null){
					loadNode(curChild, cur, node.Left, node.Top, node.xspeed, node.yspeed, node.dontScaleOrigin);
					index++;
					// Returning once the last child is loaded means no empty trailing sibling is
					// created.
					if (len<=index)
						return;
					try {
						cur=nodel.item(index);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (listener!=null)
						curChild.nextobj = listener.getNewInstance(mainGame);
					else
						curChild.nextobj = new CLayoutObjXNA(mainGame);
					curChild.nextobj.prevobj=curChild;
					curChild.nextobj.parentobj=node;
					curChild=curChild.nextobj;
				}
		}
	}
	/**
	 * Replaces this node's contents with the root element of the file, placed at xoffset/yoffset
	 * with the given speeds.
	 */
	public void load(String file, int xoffset, int yoffset, float xspeed, float yspeed) {

		// Links are cleared first so a reused instance does not keep an old tree; loadNode then
		// attaches the new children.
		nextobj=null;
		prevobj=null;
		childobj=null;
		parentobj=null;

		DocumentBuilderFactory factory;
		DocumentBuilder builder = null;
		InputStream fis=null;

		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
		} catch (Exception e) {}

		try {
			// External storage builds a path from the shared directory prefix, otherwise the file
			// comes from the expansion archive or the app assets.
			if (GameActivity.onSDCard){
				String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
				fis = new FileInputStream(dir + "/" + GameActivity.Direcory + file);
			}else{
				if (mainGame.dataIsInZip)
					fis = mainGame.expansionFile.getInputStream(file);
				else
					fis = mainGame.getAssets().open(file);
			}

			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			StringBuilder total = new StringBuilder();
			String line;
			// Lines are joined without separators, so line breaks inside text content disappear
			// before parsing.
			while ((line = r.readLine()) != null) {
				total.append(line);
			}

			InputSource is = new InputSource(new StringReader(total.toString()));
			Document dom = builder.parse(is);
			Element root = dom.getDocumentElement();
			// The root element loads into this instance itself, starting from this node's current
			// dontScaleOrigin.
			loadNode(this, root, xoffset, yoffset, xspeed, yspeed, dontScaleOrigin);
			// init runs only after the whole tree, including included files, exists, so listeners
			// see complete links.
			init(this); 
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Pre-order walk: this node, then its child subtree, then its following siblings.
	 */
	void init( CLayoutObjXNA node){
		if (listener!=null)
			listener.onInitElement(node);
		if ( node.childobj != null)
			node.childobj.init( node.childobj);
		if ( node.nextobj != null)
			node.nextobj.init( node.nextobj);
	}

	/**
	 * Keeps the float position and the integer Left/Top in step; Left/Top are truncated, so 10.7
	 * gives 10.
	 */
	public void setPos(Vector2 inPos) {
		pos.X = inPos.X;
		pos.Y = inPos.Y;
		Left = (int) inPos.X;
		Top = (int) inPos.Y;
	}

	/**
	 * Inserts node directly after this one in the sibling list, before the former next sibling.
	 */
	public void addObject(CLayoutObjXNA node) {
		if (nextobj != null) {
			node.nextobj = nextobj;
			nextobj.prevobj = node;
		}
		nextobj = node;
		nextobj.prevobj=this;
		// The inserted node inherits this node's current scroll offset on top of its own.
		node.XOffset+=this.XOffset;
		node.YOffset+=this.YOffset;
		// Size only grows to fit the texture here, never shrinks, so a larger explicit size
		// survives.
		if (node.image != null) {
			if (node.Width < node.image.Width)
				node.Width = node.image.Width;
			if (node.Height < node.image.Height)
				node.Height = node.image.Height;
		}
		if (node.anim != null) {
			Texture2D tex = node.anim.getTexture();
			if (tex != null) {
				if (node.Width < tex.Width)
					node.Width = tex.Width;
				if (node.Height < tex.Height)
					node.Height = tex.Height;
			}
		}
	}

	/**
	 * Unlinks this node from its sibling list and, if it was the first child, moves the parent's
	 * childobj to the next sibling; its own links keep their old values.
	 */
	public void removeObject() {
		if (prevobj != null)
			prevobj.nextobj = nextobj;
		else if (parentobj != null && parentobj.childobj == this)
			parentobj.childobj = nextobj;
		if (nextobj != null)
			nextobj.prevobj = prevobj;
	}
	/**
	 * Draws this node, then its child subtree, then every following sibling recursively, so
	 * onAfterDrawElement for a node fires only after all later siblings are drawn.
	 */
	public void drawAll(Color defaultSceneColor) {

		if (listener!=null)
			listener.onDrawElement(this, defaultSceneColor);
		
		// Vertical culling with a 256-unit margin: with nativeHeight 720, a node at scrolled Y
		// 1000 is skipped, as is one whose bottom is above -256.
		if ( image != null && visible && pos.Y + YOffset < mainGame.nativeHeight + 256.0F
				&& pos.Y + image.Height + YOffset > -256.0F) {

			// Alpha scales all four channels equally, e.g. alpha 0.5 gives 127 in each, before the
			// scene color is applied.
			tmpColor.copyColorFrom(Color.White);
			if (alpha!=1){
				tmpColor.R =  tmpColor.G = tmpColor.B = tmpColor.A = (int) (alpha*255);
			}
			tmpColor.copyColorIfLighter(defaultSceneColor);
				posi.X= pos.X + XOffset;
				posi.Y= pos.Y + YOffset;
			// A non-default blend ends the shared batch and restarts it with that blend, then
			// restarts with defaults after drawing, so every draw leaves the batch in its default
			// state.
			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
			}

			// The origin is the texture centre unless dontScaleOrigin is set, and the destination
			// is shifted by the same amount so placement accounts for the pivot.
			if (!dontScaleOrigin) {
				tmpVector2.X = image.halfWidth; 
				tmpVector2.Y = image.halfHeight;
			}else{
				tmpVector2.X=0;
				tmpVector2.Y=0;
			}
			rectangle.X = (int) (posi.X + tmpVector2.X);
			rectangle.Y = (int) (posi.Y + tmpVector2.Y);
			rectangle.Width = Width;
			rectangle.Height = Height;
			
			GameActivity.spriteBatch.Draw(image, rectangle, null
					, tmpColor, rotation
					, tmpVector2, spriteEffects, 0);

			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin();
			}
		}

		if ( anim != null && visible && pos.Y + YOffset < mainGame.nativeHeight + 256.0F
				&& pos.Y + anim.getTexture().Height + YOffset > -256.0F) {

			tmpColor.copyColorFrom(Color.White);
			if (alpha!=1){
				tmpColor.R =  tmpColor.G = tmpColor.B = tmpColor.A = (int) (alpha*255);
			}
			tmpColor.copyColorIfLighter(defaultSceneColor);

			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
			}
			
			if (!dontScaleOrigin) {
				tmpVector2.X = anim.getTexture().halfWidth; 
				tmpVector2.Y = anim.getTexture().halfHeight;
			}else{ 
				tmpVector2.X = 0; 
				tmpVector2.Y = 0;
			}
			posi.X= pos.X + XOffset + tmpVector2.X;
			posi.Y= pos.Y + YOffset + tmpVector2.Y;
			rectangle.X = (int) (posi.X);
			rectangle.Y = (int) (posi.Y);
			rectangle.Width = Width;
			rectangle.Height = Height;

			GameActivity.spriteBatch.Draw(anim.getTexture(), rectangle, null
					, tmpColor, rotation
					, tmpVector2, spriteEffects, 0);
			
			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin();
			}
			
		}
		// Text has no vertical culling and is placed at the scrolled position without an origin.
		if (text!=null && visible && font!=null){
			tmpColor.copyColorFrom(Color.White);
			if (alpha!=1){
				tmpColor.R = tmpColor.G = tmpColor.B =tmpColor.A=(int) (alpha*255);
			}
			tmpColor.copyColorIfLighter(defaultSceneColor);
			posi.X=pos.X + XOffset;
			posi.Y=pos.Y + YOffset;
			
			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
			}

			GameActivity.spriteBatch.DrawString(font, (text), posi, tmpColor);

			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin();
			}
		}
		
		// A hidden node hides its whole child subtree, but its siblings are still drawn.
		if ( childobj != null && visible)
			 childobj.drawAll(defaultSceneColor);

		if (nextobj != null ) {
			nextobj.drawAll(defaultSceneColor);
		}
		
		if (listener!=null)
			listener.onAfterDrawElement(this, defaultSceneColor);
	}
	
	/**
	 * Draws this node and its children through drawAll, not this node's siblings. The node
	 * position is used without XOffset/YOffset.
	 */
	public void draw(Color defaultSceneColor) {

// Every step, including both listener calls, is skipped for a hidden node.
if (visible){

		if (listener!=null)
			listener.onDrawElement(this, defaultSceneColor);
		
		if (image != null) {
			
			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
			}
			
			tmpColor.copyColorFrom(Color.White);
			if (alpha!=1){
				tmpColor.R =  tmpColor.G = tmpColor.B = tmpColor.A =  (int) (alpha*255);
			}
			tmpColor.copyColorIfLighter(defaultSceneColor);

			if (!dontScaleOrigin) {
				tmpVector2.X = image.halfWidth;
				tmpVector2.Y = image.halfHeight;
			}else{
				tmpVector2.X=0;
				tmpVector2.Y=0;
			}
			rectangle.X =(int) (pos.X + tmpVector2.X);
			rectangle.Y =(int) (pos.Y + tmpVector2.Y);
			rectangle.Width = Width;
			rectangle.Height = Height;
		
			GameActivity.spriteBatch.Draw(image, rectangle, null, tmpColor,  rotation, tmpVector2, spriteEffects, 0);
			
			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin();
			}
		}

		if (anim != null) {

			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
			}

			tmpColor.copyColorFrom(Color.White);
			if (alpha!=1){
				tmpColor.R = tmpColor.G = tmpColor.B =tmpColor.A=  (int) (alpha*255);
			}
			tmpColor.copyColorIfLighter(defaultSceneColor);

			if (!dontScaleOrigin) {
				tmpVector2.X = anim.getTexture().halfWidth; 
				tmpVector2.Y = anim.getTexture().halfHeight;
			}else{
				tmpVector2.X = 0; 
				tmpVector2.Y = 0;
			}
			rectangle.X = (int) (pos.X + tmpVector2.X);
			rectangle.Y = (int) (pos.Y + tmpVector2.Y);
			rectangle.Width = Width;
			rectangle.Height = Height;

			GameActivity.spriteBatch.Draw(anim.getTexture(), rectangle, null, tmpColor, rotation, tmpVector2, spriteEffects, 0);
			
			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin();
			}
			
		}
		if (text!=null && font!=null){
			tmpColor.copyColorFrom(Color.White);
			if (alpha!=1){
				tmpColor.R = tmpColor.G = tmpColor.B= tmpColor.A= (int) (alpha*255);
			}
			tmpColor.copyColorIfLighter(defaultSceneColor);
			
			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
			}
			
		    GameActivity.spriteBatch.DrawString(font, (text), pos, tmpColor);
			
			if (blendState != BlendState.AlphaBlend){
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin();
			}
		}

		if ( childobj != null )
			 childobj.drawAll(defaultSceneColor);

		if (listener!=null)
			listener.onAfterDrawElement(this, defaultSceneColor);
	}
}

	/**
	 * Sets this node's offset to exactly xoffset/yoffset; children and siblings get the change
	 * scaled by their speed. Example: old XOffset 30, new 50, a node of speed 0.5 receives -15
	 * then +25, a net +10.
	 */
	public void setOffsetIgnoreSpeedAll(CLayoutObjXNA node, float xoffset, float yoffset) {
		node.addOffsetIgnoreSpeedAll(node, -node.XOffset, -node.YOffset);
		node.XOffset += xoffset;
		node.YOffset += yoffset;
		if (node.childobj != null)
			node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);

		if (node.nextobj != null)
			node.nextobj.addOffsetAll(node.nextobj, xoffset, yoffset);
	}
	/**
	 * Same as setOffsetIgnoreSpeedAll on the X axis only; YOffset is left untouched.
	 */
	public void setXOffsetIgnoreSpeedAll(CLayoutObjXNA node, float xoffset) {
		node.addOffsetIgnoreSpeedAll(node, -node.XOffset, 0);
		node.XOffset += xoffset;
		if (node.childobj != null)
			node.childobj.addOffsetAll(node.childobj, xoffset, 0);

		if (node.nextobj != null)
			node.nextobj.addOffsetAll(node.nextobj, xoffset, 0);
	}

	/**
	 * Sets this node's X offset exactly and shifts its child subtree by the difference scaled per
	 * node; siblings are not touched.
	 */
	public void setXOffsetIgnoreSpeed(CLayoutObjXNA node, float xoffset) {
		node.addOffsetIgnoreSpeed(node, -node.XOffset, 0);
		node.XOffset += xoffset;
		if (node.childobj != null)
			node.childobj.addOffsetAll(node.childobj, xoffset, 0);
	}
	/**
	 * The offset is applied unscaled to this node, while the children get it through
	 * addOffsetAll, scaled by their speed.
	 */
	public void addOffsetIgnoreSpeed(CLayoutObjXNA node, float xoffset, float yoffset) {
		node.XOffset += xoffset;
		node.YOffset += yoffset;
		if (node.childobj != null)
			node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);
	}
	public void addOffsetIgnoreSpeedAll(CLayoutObjXNA node, float xoffset, float yoffset) {
		node.XOffset += xoffset;
		node.YOffset += yoffset;
		if (node.childobj != null)
			node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);

		if (node.nextobj != null)
			node.nextobj.addOffsetAll(node.nextobj, xoffset, yoffset);
	}

	/**
	 * Shifts this node and its subtree by the offset scaled per node, leaving siblings alone.
	 */
	public void addOffset(CLayoutObjXNA node, float xoffset, float yoffset) {
		node.XOffset += (node.xspeed * xoffset);
		node.YOffset += (node.yspeed * yoffset);

		if (node.childobj != null)
			node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);
	}

	/**
	 * Each node scales the raw offset by its own speed, not its parent's: with an offset of 100,
	 * speed 0.5 adds 50 and a child of speed 1 adds 100.
	 */
	public void addOffsetAll(CLayoutObjXNA node, float xoffset, float yoffset) {
		node.XOffset += (node.xspeed * xoffset);
		node.YOffset += (node.yspeed * yoffset);

		if (node.childobj != null)
			node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);
		if (node.nextobj != null)
			node.nextobj.addOffsetAll(node.nextobj, xoffset, yoffset);
	}

	/**
	 * Matches case-insensitively on this node, then searches only its descendants, never this
	 * node's siblings; nodes with an empty name never match.
	 */
	public CLayoutObjXNA getObjByName(String name) {
		if (this.name != null && this.name.length()>0){
			if ( this.name.equalsIgnoreCase(name))
				return this;
		}
		if (childobj != null)
			return childobj.getObjByNameAll(name);
		return null;
	}
	
	/**
	 * Depth-first search returning the first match in pre-order: self, child subtree, then
	 * following siblings; null when nothing matches.
	 */
	CLayoutObjXNA getObjByNameAll( String name){
		CLayoutObjXNA result = this;
		if (this.name != null && this.name.length()>0){
			if ( this.name.equalsIgnoreCase(name))
				return result;
		}
			
		if (childobj != null){
			result = childobj.getObjByNameAll(name);
			if (result!=null)
				return result;
		}
		if (nextobj != null)
			result = nextobj.getObjByNameAll(name);
		else
			return null;
		return result;
	}

	/**
	 * Frees textures and animations of node, its subtree and all following siblings, but makes no
	 * listener dispose calls.
	 */
	public void disposeAll(CLayoutObjXNA node) {
		if (node.anim != null) 
			node.anim = node.anim.dispose();
		if (node.image != null)
		{
			node.mainGame.Content.deleteTexture(node.image);
			node.image = null;
		}

		if (node.childobj != null)
			node.childobj.disposeAll(node.childobj);
		if (node.nextobj != null)
			node.nextobj.disposeAll( node.nextobj);
	}

	/**
	 * Frees this node and its subtree only, and calls the listener's dispose for this node alone.
	 */
	public void dispose(CLayoutObjXNA node) {


		if (node.anim != null) 
			node.anim = node.anim.dispose();
		if (node.image != null)
		{
			node.mainGame.Content.deleteTexture(node.image);
			node.image = null;
		}
		if (node.listener!=null)
			node.listener.dispose(node);
		if (node.childobj != null)
			node.childobj.disposeAll(node.childobj);
	}
	
	/**
	 * Advances animations of this node, its subtree and all following siblings by the elapsed
	 * time.
	 */
	public void updateAll(float time){

		if ( anim!=null )
			anim.update(time);
		if ( childobj!=null)
			childobj.updateAll(time);
		if (nextobj!=null)
			nextobj.updateAll(time);
	}
	/**
	 * Like updateAll but leaves this node's siblings unchanged.
	 */
	public void update(float time){

		if ( anim!=null )
			anim.update(time);
		if ( childobj!=null)
			childobj.updateAll(time);
	}
}
