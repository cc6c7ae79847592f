/*
 * Records sprite and text draw commands into a fixed pool of reusable Sprite slots and replays
 * them later through the GL context held by GameActivity. Each Begin, Draw and DrawString overload
 * fills the next free slot of the current batch with everything the slot needs to render itself,
 * then advances that batch's count; once a batch holds maxSprites entries, further calls are
 * dropped without error. drawSpriteBatch replays batch 0 in recording order, sending each slot's
 * color through setColor before calling the slot's draw, then resets the batch through activeBatch
 * so the next frame starts empty. Textures are prepared lazily on their first draw, and source and
 * destination rectangles keep their generated vertex data between frames, rebuilding it only when
 * missing or when needUpdate reports true.
 */
package com.prilanor.engine;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpriteBatch {
    /**
     * Number of batches in the pool; with a value of 1, index 0 is the only valid batch, and
     * drawSpriteBatch always replays index 0.
     */
    final int maxSpriteBatchs = 1;
    /**
     * Capacity of each batch. Every Begin, Draw and DrawString call uses one slot, so a frame with
     * 1200 such calls keeps the first 1000 and silently loses the remaining 200.
     */
    final int maxSprites = 1000;
    /**
     * Index of the batch that recording calls write into; it starts at 0 and only activeBatch or
     * drawSpriteBatch change it.
     */
    int currentSpriteBatch;
    /**
     * Slots are indexed as [batch][slot] and are reused every frame. Fields left over from an
     * earlier frame stay in place unless overwritten, which is why each Draw overload resets
     * scale, origin, angle and the vertex buffer fields explicitly.
     */
    Sprite[][] spritebatch;
    /**
     * Per-batch count of filled slots; the value is also the index of the next free slot.
     */
    int[] spriteBatchCount;
    boolean[] spriteBatchFilled;
    /**
     * Shared unit quad used by every entry that has no source rectangle, and by every text entry.
     */
    VBO quad;
    GameActivity gameActivity;
    /**
     * Mirror of the color last sent to glColor4f, letting setColor skip calls that would change
     * nothing.
     */
    Color currentColor;
    public boolean updateDone = true;
    public boolean drawDone = true;
    /**
     * Allocates the whole pool up front, 1 × 1000 Sprite objects, so that recording a frame
     * creates no new Sprite objects.
     */
    public SpriteBatch(GameActivity mGame) {
        gameActivity = mGame;
        //spritebatchs erstellen
        spritebatch = new Sprite[maxSpriteBatchs][maxSprites];
        for(int i = 0 ; i < maxSpriteBatchs; i++){
            spritebatch[i] = new Sprite[maxSprites];
            for(int k = 0; k < maxSprites; k++){
                // Each slot gets its own Sprite, because the Draw overloads mutate slot fields in
                // place rather than storing shared objects.
                spritebatch[i][k] = new Sprite(gameActivity);
            }
        }
        // Both arrays start zeroed, so every batch begins empty and unfilled.
        spriteBatchCount = new int[maxSpriteBatchs];
        spriteBatchFilled = new boolean[maxSpriteBatchs];
        quad= new VBO();
        // The shared quad is built once here and referenced by later draw entries rather than
        // copied.
        quad.createQuad();
        
        // The GL color and currentColor are set to opaque white together, so they agree from the
        // start and a first setColor call with white issues no GL call.
        gameActivity.glContext.glColor4f(1f, 1f, 1f, 1f);
        currentColor = new Color(255,255,255,255);
        
    }
    /**
     * Records a Begin marker carrying the given blend state and no model matrix; the sort mode
     * argument is not stored in the slot.
     */
    public void Begin(SpriteSortMode spriteSortMode , BlendState blend){
        if (spriteBatchCount[currentSpriteBatch] < maxSprites){
            // The matrix must be cleared explicitly, because the reused slot may still hold a
            // matrix from an earlier Begin call.
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix=null;
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = blend;
            spriteBatchCount[currentSpriteBatch]++;
        }
  
    }
    /**
     * Stores the caller's matrix array by reference, so any change to that array made before
     * drawSpriteBatch runs is seen when the entry is replayed.
     */
    public void Begin(SpriteSortMode spriteSortMode , BlendState blend , float[] matrix){
        if (spriteBatchCount[currentSpriteBatch] < maxSprites){
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix=matrix;
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = blend;
            spriteBatchCount[currentSpriteBatch]++;
        }
    }
    /**
     * Marker with a model matrix and the blend fixed to AlphaBlend; like the other Begin
     * overloads, it is dropped when the batch is full.
     */
    public void Begin(float[] modelMatrix)
    {
        if (spriteBatchCount[currentSpriteBatch] < maxSprites)
        {
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = modelMatrix;
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = BlendState.AlphaBlend;
            spriteBatchCount[currentSpriteBatch]++;
            
        }
    }
    /**
     * Records nothing; closing a group adds no slot, and only drawSpriteBatch triggers rendering.
     */
    public void End()
    {    
    }
    /**
     * Switches recording to the given batch and empties it; an index outside 0..maxSpriteBatchs-1
     * throws ArrayIndexOutOfBoundsException when the count is reset.
     */
    public void activeBatch(int index)
    {
        // Clears the static last-texture and last-VBO references on Sprite, so nothing remembered
        // there from the previous pass carries into the next one.
        Sprite.lasttexture = null;
        Sprite.lastVBO = null;
        currentSpriteBatch = index;
        // Only the count is reset; the slot objects keep their old field values until new calls
        // overwrite them.
        spriteBatchCount[index] = 0;
    }
    /**
     * Pushes a color to GL only when at least one component differs from currentColor. Components
     * are divided by 255 and clamped to 0..1, so (255, 128, 0, 255) becomes glColor4f(1.0, about
     * 0.502, 0.0, 1.0), and a component of 300 is clamped to 1.0.
     */
    void setColor(Color color)
    {
        if ((color.R != currentColor.R) || (color.G != currentColor.G) || (color.B != currentColor.B) || (color.A != currentColor.A))
        {      
            // currentColor is updated field by field rather than replaced, so it never aliases the
            // caller's Color and cannot change behind this check.
            currentColor.R = color.R;
            currentColor.G= color.G;
            currentColor.B = color.B;
            currentColor.A = color.A;
            gameActivity.glContext.glColor4f(MathHelper.Clamp((float)color.R/255f , 0f,1f), MathHelper.Clamp((float)color.G/255f, 0f,1f), MathHelper.Clamp((float)color.B/255f,0f,1f), MathHelper.Clamp((float)color.A/255f, 0f,1f));
        }
    }
    /**
     * Draws the whole texture at its own size with its top-left corner at position; null textures
     * and textures whose texture field equals -9999 are skipped, and nothing is recorded for them.
     */
    public void Draw(Texture2D texture, Vector2 position, Color color)
    {
        if (texture != null && texture.texture != -9999)
        {   
            // The texture is prepared once, on its first draw, and isLoaded stops makeReady from
            // running again on later draws.
            if (!texture.isLoaded)
            {
                texture.makeReady();
                texture.isLoaded = true;
            }
            if (spriteBatchCount[currentSpriteBatch] < maxSprites)
            {
                // Clears any destination vertex buffer that a previous Rectangle-based draw left
                // in this reused slot, so the shared quad is used instead.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = position.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = position.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
                // Color components are copied into the slot's own Color object, so the caller may
                // change or reuse its Color after this call without affecting the recorded entry.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.R = color.R;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.G = color.G;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.B = color.B;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.A = color.A;
                // Scale, angle and origin are reset to identity values, because the reused slot
                // may hold a transform from an earlier draw.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = 1.0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = 1.0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = 0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = 0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = 0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = SpriteEffects.None;
                spriteBatchCount[currentSpriteBatch]++;
            }  
        }
    }
    /**
     * Stretches the whole texture to fill the destination rectangle by turning its size into scale
     * factors against the texture's Width and Height.
     */
    public void Draw(Texture2D texture, Rectangle position, Color color)
    {
        if (texture != null && texture.texture!= -9999)
        {
            if (!texture.isLoaded)
            {
                texture.makeReady();
                texture.isLoaded = true;
            }
            if (spriteBatchCount[currentSpriteBatch] < maxSprites)
            {
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = position.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = position.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
                // Example: a 64×32 destination over a 128×128 texture gives scaleX 0.5 and scaleY
                // 0.25. The division is done in float, so a zero texture width yields Infinity or
                // NaN here rather than throwing an exception.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = (float)position.Width / texture.Width ;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = (float)position.Height / texture.Height;

                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = 0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.R = color.R;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.G = color.G;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.B = color.B;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.A = color.A;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = 0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = 0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = SpriteEffects.None; 
                spriteBatchCount[currentSpriteBatch]++;
            }
        }
    }
    /**
     * Replays batch 0 in the order its entries were recorded, Begin markers included, and then
     * empties the batch; each recorded frame is therefore drawn exactly once.
     */
    public void drawSpriteBatch(){
        currentSpriteBatch=0;
        // The loop is bounded by both maxSprites and the recorded count, so it never reads past
        // the filled slots.
        for(int i = 0; (i< maxSprites) && (i < spriteBatchCount[currentSpriteBatch]);i++){
            // The color is applied before each draw call, because the draw relies on the current
            // GL color, which setColor updates only when it changes.
            setColor(spritebatch[currentSpriteBatch][i].color);
            spritebatch[currentSpriteBatch][i].draw();
        }
        // Resetting after the replay also clears Sprite's static caches, so the next frame starts
        // empty and without stale binding state.
        activeBatch(currentSpriteBatch);
    }
    /**
     * Draws a sub-region of the texture at a point, with rotation in radians, uniform scale and an
     * origin; the layerDepth argument is not used.
     */
    public void Draw(Texture2D texture2D, Vector2 position, Rectangle sourceRectangle, Color color, float rotation, Vector2 origin, float scale, int effects, int layerDepth){
        if (texture2D != null && texture2D.texture!= -9999){
            if (!texture2D.isLoaded){
                texture2D.makeReady();
                texture2D.isLoaded = true;
            }
            if (spriteBatchCount[currentSpriteBatch] < maxSprites){
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
                //texture oder vbo setzen

                if (sourceRectangle != null)
                {
                    // The cropped VBO belongs to the rectangle object, not to the texture. It is
                    // rebuilt only when none exists yet or when needUpdate reports true, so
                    // reusing a rectangle from frame to frame costs no allocation.
                    if ((sourceRectangle.tmpvbo == null) || (sourceRectangle.needUpdate()))
                    {
                        // beginUpdate and endUpdate bracket the rebuild on the rectangle, which is
                        // the same pattern used for destination buffers further down.
                        sourceRectangle.beginUpdate();
                        sourceRectangle.tmpvbo = new VBO();
                        sourceRectangle.tmpvbo.createQuad();
                        // Texture coordinates are normalised by the hardware size of the texture.
                        // Example: source (32, 0, 32, 32) on a 128×64 hardware texture gives 0.25,
                        // 0, 0.25 and 0.5.
                        sourceRectangle.tmpvbo.setQuadWithTexCoords((float)sourceRectangle.X/(float)texture2D.hardwareWidth ,(float)sourceRectangle.Y/(float)texture2D.hardwareHeight,(float)sourceRectangle.Width/(float)texture2D.hardwareWidth, (float)sourceRectangle.Height/(float)texture2D.hardwareHeight);
                        sourceRectangle.endUpdate();                   
                    }
                    // tmpVbo and vbo both point at the rectangle's VBO, so the slot draws the
                    // cropped quad instead of the shared one.
                    spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo = sourceRectangle.tmpvbo;        
                    spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo;
                }
                else
                {
                    spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
                }
               
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture2D;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = position.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = position.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.R = color.R;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.G = color.G;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.B = color.B;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.A = color.A;
                // Radians are converted to degrees for the slot; for example, a rotation of π/2 is
                // stored as 90.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float) Math.toDegrees(rotation);
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX =  scale;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY =  scale;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX =  origin.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY =  origin.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
                // The effects value is stored as given, with no check against SpriteEffects
                // constants.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = effects;
                spriteBatchCount[currentSpriteBatch]++;
            }
        }
    }
    /**
     * Draws a sub-region scaled to fill a destination rectangle. The scale argument is not applied
     * here, because the scale comes from the destination size divided by the texture's hardware
     * size.
     */
    public void Draw(Texture2D texture2D, Rectangle position, Rectangle sourceRectangle, Color color, float rotation, Vector2 origin, float scale, int effects, int layerDepth)
    {
        if (texture2D != null && texture2D.texture != -9999)
        {
            if (!texture2D.isLoaded)
            {
                texture2D.makeReady();
                texture2D.isLoaded = true;
            }
            if (spriteBatchCount[currentSpriteBatch] < maxSprites)
            {
                if (sourceRectangle != null)
                {
                    if ((sourceRectangle.tmpvbo == null) || (sourceRectangle.needUpdate()))
                    {
                        sourceRectangle.beginUpdate();
                        sourceRectangle.tmpvbo = new VBO();
                        sourceRectangle.tmpvbo.createQuad();
                        sourceRectangle.tmpvbo.setQuadWithTexCoords((float)sourceRectangle.X / (float)texture2D.hardwareWidth, (float)sourceRectangle.Y / (float)texture2D.hardwareHeight, (float)sourceRectangle.Width / (float)texture2D.hardwareWidth, (float)sourceRectangle.Height / (float)texture2D.hardwareHeight);
                        sourceRectangle.endUpdate();
                    }
                    spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo = sourceRectangle.tmpvbo;
                    spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo;
                }
                else
                {
                    spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
                }

                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture2D;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = position.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = position.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.R = color.R;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.G = color.G;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.B = color.B;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.A = color.A;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float)Math.toDegrees(rotation);
                // Skalierung statt Matrixmultiplikation, Ursprung wird mitskaliert
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = (float)position.Width / (float)texture2D.hardwareWidth;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = (float)position.Height / (float)texture2D.hardwareHeight;
                // Example: a 64×64 destination on a 256×256 hardware texture gives a scale of
                // 0.25, so an origin of (128, 128) is stored as (32, 32).
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X * spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y * spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = effects;
                spriteBatchCount[currentSpriteBatch]++;
            }
        }
    }

    /**
     * Fills the destination rectangle by baking its size into a custom vertex buffer instead of
     * using scale factors, which is why scaleX and scaleY are set to 1 below.
     */
    public void Draw(Texture2D texture2D,Rectangle position , Rectangle sourceRectangle, Color color, float rotation, Vector2 origin, int spriteEffects, int layerDepth)
    {
        if (texture2D != null && texture2D.texture != -9999)
        {
            if (!texture2D.isLoaded)
            {
                texture2D.makeReady();
                texture2D.isLoaded = true;
            }
            if (spriteBatchCount[currentSpriteBatch] < maxSprites)
            {
                //sourcecrop
                if (sourceRectangle != null)
                {
                    // Source cropping works as in the other overloads: the rectangle's VBO is
                    // created or rebuilt only when it is missing or flagged by needUpdate.
                    if ((sourceRectangle.tmpvbo == null) || (sourceRectangle.needUpdate()))
                    {
                        sourceRectangle.beginUpdate();
                        sourceRectangle.tmpvbo = new VBO();
                        sourceRectangle.tmpvbo.createQuad();
                        sourceRectangle.tmpvbo.setQuadWithTexCoords((float)sourceRectangle.X / (float)texture2D.hardwareWidth, (float)sourceRectangle.Y / (float)texture2D.hardwareHeight, (float)sourceRectangle.Width / (float)texture2D.hardwareWidth, (float)sourceRectangle.Height / (float)texture2D.hardwareHeight);
                        sourceRectangle.endUpdate();

                    }
                    spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo = sourceRectangle.tmpvbo;
                    spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo;
                }
                else
                {
                    spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
                }
                //imagecrop: eigene Vertexkoordinaten für das Zielrechteck
                if ((position.mCustomVertexBuffer == null) || (position.needUpdate()))
                {
                    position.beginUpdate();
                    // Four vertices of (x, y, z) with z fixed at 1.0, going around from (0, 0) to
                    // (Width, 0), (Width, Height) and (0, Height); a 100×50 rectangle gives
                    // corners at 0,0 / 100,0 / 100,50 / 0,50. The position itself is stored
                    // separately in x and y.
                    float[] vertices = new float[]{
                            0, 0, 1.0f, position.Width, 0, 1.0f, position.Width, position.Height, 1.0f,
                            0, position.Height, 1.0f};
                    // Twelve floats at four bytes each need a 48-byte direct buffer. Native byte
                    // order makes the float values read back in the platform's layout.
                    ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
                    vbb.order(ByteOrder.nativeOrder());
                    position.mCustomVertexBuffer = vbb.asFloatBuffer();
                    position.mCustomVertexBuffer.put(vertices);
                    ((Buffer) position.mCustomVertexBuffer).position(0);
                    position.endUpdate();
                }
                // The slot shares the rectangle's buffer rather than a copy, so a rebuild of the
                // rectangle replaces only the rectangle's reference, and slots keep the buffer
                // they were given.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = position.mCustomVertexBuffer;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture2D;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = position.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = position.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.R = color.R;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.G = color.G;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.B = color.B;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.A = color.A;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float)Math.toDegrees(rotation);
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = 1f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = 1f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = spriteEffects;
                spriteBatchCount[currentSpriteBatch]++;
            }
        }
    }
     
    /**
     * Records a text entry that the slot renders from the font's bitmap texture, at unit scale and
     * with no rotation; font must not be null, because its bitmap texture is read before any
     * check.
     */
    public void DrawString(SpriteFont font, String str, Vector2 position, Color color){
        if (font.bitMaptexture != null && font.bitMaptexture.texture != -9999){
            //store the textureScale;
            if (!font.bitMaptexture.isLoaded)
            {
                // The global texture scale factor is set to 1 while the font bitmap is prepared
                // and then restored, so makeReady runs with a factor of 1 whatever the game's
                // current factor is.
                float texscale = gameActivity.textureScaleFactor;
                gameActivity.textureScaleFactor = 1f;
                font.bitMaptexture.makeReady();
                font.bitMaptexture.isLoaded = true;
                gameActivity.textureScaleFactor = texscale;
            }
            if (spriteBatchCount[currentSpriteBatch] < maxSprites){
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteFont = font;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = position.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = position.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.R = color.R;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.G = color.G;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.B = color.B;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.A = color.A;              
                // The string is stored by reference; because Java strings cannot be changed, the
                // entry keeps the text as it was at the time of the call.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].string = str;
                // The Font type tells the slot to render the stored string with spriteFont instead
                // of drawing a texture.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Font;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = 1f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = 1f; 
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = 0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = 0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = 0f;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = SpriteEffects.None;       
                spriteBatchCount[currentSpriteBatch]++;
            }
        }
    }

    /**
     * Text entry with a transform. Rotation is taken as an int number of radians before
     * conversion, so a value of 1 is stored as about 57.3 degrees, and layerDepth is not used.
     */
    public void DrawString(SpriteFont font, String str, Vector2 position, Color color, int rotation, Vector2 origin,float scale, int spriteEffects, int layerDepth){
        if (font.bitMaptexture != null && font.bitMaptexture.texture != -9999){
            //store the textureScale;
            if (!font.bitMaptexture.isLoaded)
            {
                // The same save, set and restore of textureScaleFactor as in the simpler overload
                // keeps font preparation independent of the global scale.
                float texscale = gameActivity.textureScaleFactor;
                gameActivity.textureScaleFactor = 1f;
                font.bitMaptexture.makeReady();
                font.bitMaptexture.isLoaded = true;
                gameActivity.textureScaleFactor = texscale;
            }
            if (spriteBatchCount[currentSpriteBatch] < maxSprites){
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteFont = font;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = position.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = position.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.R = color.R;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.G = color.G;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.B = color.B;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.A = color.A;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].string = str;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Font;
                // The single scale value is applied to both axes, and the origin is stored
                // unscaled.
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = scale;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = scale; 
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y;
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float)Math.toDegrees(rotation);
                spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = spriteEffects;
                spriteBatchCount[currentSpriteBatch]++;
            }
        }
    }

    /**
     * Records a Begin marker with no model matrix and AlphaBlend; a full batch drops it, as with
     * every other recording call.
     */
    public void Begin()
    {
        if (spriteBatchCount[currentSpriteBatch] < maxSprites)
        {
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = null;
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
            spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = BlendState.AlphaBlend;
            spriteBatchCount[currentSpriteBatch]++;
        }
    }
}
