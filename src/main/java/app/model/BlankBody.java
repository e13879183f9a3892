package app.model;

/**
 * Empty request body: serialises as {}.
 */
public class BlankBody {
}
