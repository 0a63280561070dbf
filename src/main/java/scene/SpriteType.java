package scene;

// defines the definition type of a sprite
enum SpriteType
{
    /**
     * Renders no geometry.
     */
    None,    // a empty element.
    Mesh,    // a mesh element.
}
