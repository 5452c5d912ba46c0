/**
 * Empty package-private class that declares no fields or methods of its own.
 */
class PhotonPanel$1
{
}
