ad1.html
